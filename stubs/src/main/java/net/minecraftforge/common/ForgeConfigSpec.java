// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Config values by their dotted path. Each value holds its default until it is set, by code or
 * from its TOML key in a file the host loads.
 */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public Collection<ConfigValue<?>> getValues() { return values.values(); }

    /** Sets the value whose TOML key is given from its text as the TOML file writes it. */
    public void set(String key, String text) {
        ConfigValue<?> value = values.entrySet().stream()
                .filter(e -> e.getKey().equals(key) || e.getKey().endsWith("." + key))
                .map(Map.Entry::getValue).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No config key " + key));
        value.setText(text);
    }

    /** Reads the "key = value" lines of a TOML file; sections and comments are skipped. */
    public void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("[")) continue;
            int eq = line.indexOf('=');
            if (eq > 0) set(line.substring(0, eq).strip(), line.substring(eq + 1).strip());
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Function<String, T> parser;
        private volatile T value;

        ConfigValue(T defaultValue, Function<String, T> parser) {
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        public T get() { return value; }
        public T getDefault() { return defaultValue; }
        public void set(T value) { this.value = value; }
        void setText(String text) { this.value = parser.apply(text); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, text -> Math.max(min, Math.min(max, Integer.parseInt(text))));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, Boolean::parseBoolean);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) { return this; }

        private <V extends ConfigValue<?>> V define(String name, V value) {
            values.put(String.join(".", path) + "." + name, value);
            return value;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return define(name, new IntValue(defaultValue, min, max));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return define(name, new BooleanValue(defaultValue));
        }

        /** A list of strings; its TOML text is ["a", "b"]. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return define(name, new ConfigValue<>(defaultValue, text -> (List<? extends T>) Arrays.stream(text.replaceAll("[\\[\\]\"']", "").split(","))
                    .map(String::strip).filter(s -> !s.isEmpty()).toList()));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }
    }
}
