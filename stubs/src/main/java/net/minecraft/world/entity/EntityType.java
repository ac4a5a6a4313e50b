// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class EntityType {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public Component getDescription() { return Component.m_237113_(name); }
}
