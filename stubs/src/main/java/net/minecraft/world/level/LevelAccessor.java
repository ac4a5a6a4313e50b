// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level;

/** What block events hand over as their level. */
public interface LevelAccessor {
}
