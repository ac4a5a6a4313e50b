// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
