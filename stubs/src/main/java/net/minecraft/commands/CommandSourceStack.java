// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: the player, if any, with a permission level. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getPlayer */
    public ServerPlayer m_230896_() { return player; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (player != null) player.m_213846_(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (player != null) player.m_213846_(message);
    }
}
