// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = BuiltInRegistries.BLOCK.get(new ResourceLocation("minecraft:air"));
}
