// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType type;
    private final Level level;
    private final UUID uuid;
    private BlockPos pos;

    public Entity(EntityType type, Level level, BlockPos pos, UUID uuid) {
        this.type = type;
        this.level = level;
        this.pos = pos;
        this.uuid = uuid;
    }

    public EntityType getType() { return type; }

    public Level level() { return level; }

    /** level */
    public Level m_9236_() { return level; }

    public BlockPos blockPosition() { return pos; }

    /** blockPosition */
    public BlockPos m_20183_() { return pos; }

    public void setPos(BlockPos pos) { this.pos = pos; }

    public UUID getUUID() { return uuid; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /**
     * Always the type's description here; Minecraft's Entity returns a custom name first when one
     * is set.
     */
    public Component getName() { return type.getDescription(); }
}
