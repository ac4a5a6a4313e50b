// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block states and block entities by position; every position not set holds air. A block that has
 * a block entity gets a new one when it is set in place of another block.
 */
public class Level implements LevelAccessor {
    private final ResourceKey dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Level(String dimension) {
        this.dimension = new ResourceKey(new ResourceLocation(dimension));
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        BlockEntity created = blockEntities.containsKey(pos) ? null : state.getBlock().newBlockEntity(pos);
        if (created != null) {
            created.setLevel(this);
            blockEntities.put(pos, created);
        }
        return true;
    }

    /** setBlock */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }

    /** sendBlockUpdated: there are no clients to tell. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public ResourceKey dimension() { return dimension; }

    /** dimension */
    public ResourceKey m_46472_() { return dimension; }

    public boolean isClientSide() { return false; }

    /** isClientSide */
    public boolean m_5776_() { return isClientSide(); }
}
