// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition {
    private final List<Property<?>> properties;

    public StateDefinition(List<Property<?>> properties) {
        this.properties = properties;
    }

    public List<Property<?>> getProperties() { return properties; }

    /** getProperty */
    public Property<?> m_61081_(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }
}
