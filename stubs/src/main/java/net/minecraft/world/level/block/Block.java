// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final StateDefinition definition;
    private final BlockState defaultState;
    private final Function<BlockPos, BlockEntity> blockEntity;

    /** Properties in the order the state lists them; blockEntity is null for a block without one. */
    public Block(List<Property<?>> properties, Function<BlockPos, BlockEntity> blockEntity) {
        this.definition = new StateDefinition(properties);
        this.blockEntity = blockEntity;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        properties.forEach(p -> values.put(p, p.getDefault()));
        this.defaultState = new BlockState(this, values);
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    public StateDefinition getStateDefinition() { return definition; }

    /** getStateDefinition */
    public StateDefinition m_49965_() { return definition; }

    public BlockEntity newBlockEntity(BlockPos pos) {
        return blockEntity == null ? null : blockEntity.apply(pos);
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
