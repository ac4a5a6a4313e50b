// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = BuiltInRegistries.f_257033_.get(new ResourceLocation("minecraft:air"));
    /** WRITABLE_BOOK */
    public static final Item f_42614_ = BuiltInRegistries.f_257033_.get(new ResourceLocation("minecraft:writable_book"));
    /** WRITTEN_BOOK */
    public static final Item f_42615_ = BuiltInRegistries.f_257033_.get(new ResourceLocation("minecraft:written_book"));
}
