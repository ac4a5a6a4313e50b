// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** A connected player; the chat messages it receives are kept until the host takes them. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, new BlockPos(0, 64, 0), profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public synchronized void m_213846_(Component message) {
        messages.add(message);
    }

    /** The messages received since the last call. */
    public synchronized List<Component> takeMessages() {
        List<Component> taken = new ArrayList<>(messages);
        messages.clear();
        return taken;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
