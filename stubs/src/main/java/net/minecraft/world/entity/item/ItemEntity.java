// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, BlockPos pos, ItemStack item) {
        super(BuiltInRegistries.f_256780_.get(new ResourceLocation("minecraft:item")), level, pos, UUID.randomUUID());
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
