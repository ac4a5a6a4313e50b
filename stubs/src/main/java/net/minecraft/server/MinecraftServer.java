// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The dedicated server: one overworld, the players, the command dispatcher and the ticks. */
public class MinecraftServer {
    private final Path gameDir;
    private final ServerLevel overworld = new ServerLevel("minecraft:overworld");
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * Loads the mods, reads their server configs from world/serverconfig in the game folder where
     * a file exists, registers the commands, then posts ServerStartingEvent.
     */
    public void start() throws Exception {
        FMLPaths.GAMEDIR.set(gameDir);
        ServerLifecycleHooks.setCurrentServer(this);
        ModLoader.loadMods();
        for (Map.Entry<String, ForgeConfigSpec> config : ModLoadingContext.get().getServerConfigs().entrySet()) {
            Path file = gameDir.resolve("world/serverconfig").resolve(config.getKey());
            if (Files.exists(file)) config.getValue().load(file);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public ServerLevel overworld() { return overworld; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }

    /** A player joins with an offline-mode id; one already online is returned as it is. */
    public ServerPlayer join(String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer online = playerList.m_11259_(id);
        if (online != null) return online;
        GameProfile profile = new GameProfile(id, name);
        profileCache.add(profile);
        ServerPlayer player = new ServerPlayer(this, overworld, profile, permissionLevel);
        playerList.add(player);
        return player;
    }

    /** Runs a chat command as the player; input that does not parse sends the player the error. */
    public void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = player.createCommandSourceStack();
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            source.m_81352_(Component.m_237113_(e.getContext()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
    }

    public List<String> suggest(ServerPlayer player, String command) throws CommandSyntaxException {
        return dispatcher.getCompletionSuggestions(command.startsWith("/") ? command.substring(1) : command,
                player.createCommandSourceStack());
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
