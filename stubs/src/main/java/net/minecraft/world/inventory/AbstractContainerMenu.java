// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    protected void addSlots(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) slots.add(new Slot(container));
    }
}
