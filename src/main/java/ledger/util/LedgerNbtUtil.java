/*
 * Static helpers that move item stacks and block entities to and from CompoundTag values, each
 * delegating to one method on the stack, ItemStack or block entity.
 */
package ledger.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class LedgerNbtUtil {
    public static CompoundTag stackToNbt(ItemStack stack) {
        // Each call builds a new tag, so no two callers ever share one.
        CompoundTag tag = new CompoundTag();
        stack.m_41739_(tag);
        return tag;
    }

    public static ItemStack stackFromNbt(CompoundTag tag) {
        return ItemStack.m_41712_(tag);
    }

    public static CompoundTag saveBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be) {
        return be.m_187482_();
    }

    public static void loadBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, CompoundTag tag) {
        be.m_142466_(tag);
    }
}
