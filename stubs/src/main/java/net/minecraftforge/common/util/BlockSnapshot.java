// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;

/** A position whose block a placement replaced. */
public class BlockSnapshot {
    private final BlockPos pos;

    public BlockSnapshot(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
}
