// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** The slots of the opened container, then the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(Container container, Inventory inventory) {
        this.container = container;
        addSlots(container);
        addSlots(inventory);
    }

    public Container getContainer() { return container; }
}
