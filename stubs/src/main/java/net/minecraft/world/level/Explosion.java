// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity source;

    public Explosion(Entity source) {
        this.source = source;
    }

    public Entity getDirectSourceEntity() { return source; }
}
