// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** The two halves of a double chest as one container: container1's slots come first. */
public class CompoundContainer implements Container {
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    @Override
    public int m_6643_() { return container1.m_6643_() + container2.m_6643_(); }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot < container1.m_6643_() ? container1.m_8020_(slot) : container2.m_8020_(slot - container1.m_6643_());
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < container1.m_6643_()) container1.m_6836_(slot, stack);
        else container2.m_6836_(slot - container1.m_6643_(), stack);
    }

    @Override
    public void m_6596_() {
        container1.m_6596_();
        container2.m_6596_();
    }
}
