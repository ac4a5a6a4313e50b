// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
