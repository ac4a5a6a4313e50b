// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private final LivingEntity owner;

    public PrimedTnt(Level level, BlockPos pos, LivingEntity owner) {
        super(BuiltInRegistries.f_256780_.get(new ResourceLocation("minecraft:tnt")), level, pos, UUID.randomUUID());
        this.owner = owner;
    }

    public LivingEntity getOwner() { return owner; }
}
