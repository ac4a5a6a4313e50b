// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/** A player's 36 inventory slots. */
public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }
}
