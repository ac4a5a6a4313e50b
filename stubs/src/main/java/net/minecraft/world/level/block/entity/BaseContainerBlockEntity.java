// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A chest's or barrel's block entity: 27 slots saved as Items:[{Slot:0b,id:...,Count:..b}]. */
public class BaseContainerBlockEntity extends BlockEntity implements Container {
    /**
     * Fixed at 27 slots here, while Minecraft's container block entities take their size from each
     * type, such as 5 for a hopper.
     */
    private SimpleContainer items = new SimpleContainer(27);

    public BaseContainerBlockEntity(String type, BlockPos pos) {
        super(type, pos);
    }

    @Override
    public int m_6643_() { return items.m_6643_(); }

    @Override
    public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.m_6643_(); i++) {
            if (items.m_8020_(i).m_41619_()) continue;
            CompoundTag slot = new CompoundTag();
            slot.putByte("Slot", (byte) i);
            list.add(items.m_8020_(i).m_41739_(slot));
        }
        tag.put("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        items = new SimpleContainer(27);
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = (CompoundTag) list.get(i);
            int index = slot.m_128445_("Slot") & 255;
            if (index < items.m_6643_()) items.m_6836_(index, ItemStack.m_41712_(slot));
        }
    }
}
