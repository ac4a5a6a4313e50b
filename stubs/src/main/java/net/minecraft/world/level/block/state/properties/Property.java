// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A block state property with its possible values; the first value is the default.
 */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    private Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public static Property<Boolean> bool(String name) {
        return new Property<>(name, List.of(false, true));
    }

    public static Property<Integer> range(String name, int min, int max) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        return new Property<>(name, values);
    }

    public static Property<String> of(String name, String... values) {
        return new Property<>(name, List.of(values));
    }

    public String getName() { return name; }

    public String getName(T value) { return value.toString(); }

    public T getDefault() { return values.get(0); }

    /** getValue: the value that the text names, if it is one of this property's values. */
    public Optional<T> m_6215_(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst();
    }
}
