// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged */
    void m_6596_();

    default int getContainerSize() { return m_6643_(); }

    default ItemStack getItem(int slot) { return m_8020_(slot); }
}
