// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action {
        /** SHOW_TEXT */
        f_130831_
    }
}
