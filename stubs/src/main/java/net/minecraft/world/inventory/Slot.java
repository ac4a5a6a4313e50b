// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class Slot {
    public final Container container;

    public Slot(Container container) {
        this.container = container;
    }
}
