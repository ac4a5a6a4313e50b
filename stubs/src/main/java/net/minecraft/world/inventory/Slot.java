// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class Slot {
    public final Container container;
    private final int index;

    public Slot(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    public int getContainerSlot() { return index; }
}
