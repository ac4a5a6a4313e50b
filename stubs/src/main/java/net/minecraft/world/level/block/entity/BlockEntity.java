// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final String type;
    private final BlockPos pos;
    private Level level;

    public BlockEntity(String type, BlockPos pos) {
        this.type = type;
        this.pos = pos;
    }

    public BlockPos getBlockPos() { return pos; }

    public void setLevel(Level level) { this.level = level; }

    /** getBlockState */
    public BlockState m_58900_() { return level.getBlockState(pos); }

    /** setChanged: the stand-in keeps no save file, so there is nothing to mark. */
    public void m_6596_() {}

    /** saveWithFullMetadata: the entity's own data, then its id and position. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        tag.putString("id", type);
        tag.m_128405_("x", pos.getX());
        tag.m_128405_("y", pos.getY());
        tag.m_128405_("z", pos.getZ());
        return tag;
    }

    /** load */
    public void m_142466_(CompoundTag tag) {}

    protected void saveAdditional(CompoundTag tag) {}
}
