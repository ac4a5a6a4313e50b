// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType type, Level level, BlockPos pos) {
        this(type, level, pos, UUID.randomUUID());
    }

    protected LivingEntity(EntityType type, Level level, BlockPos pos, UUID uuid) {
        super(type, level, pos, uuid);
    }

    public ItemStack getMainHandItem() { return mainHand; }

    public void setMainHandItem(ItemStack stack) { this.mainHand = stack; }
}
