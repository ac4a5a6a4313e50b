// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with a value for each of its properties. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean isAir() { return block == Blocks.f_50016_; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        // Unlike Minecraft, which returns a shared cached state and rejects a value the property
        // does not allow, this stub builds a new state on every call and takes any value.
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /**
     * Equality by block and values here, while Minecraft compares states by identity.
     */
    @Override
    public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    /** Block{minecraft:chest}[facing=north,type=single,waterlogged=false] */
    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        return block + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
