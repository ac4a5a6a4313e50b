// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    protected Player(Level level, BlockPos pos, GameProfile profile) {
        super(BuiltInRegistries.f_256780_.get(new ResourceLocation("minecraft:player")), level, pos, profile.getId());
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /**
     * 36 slots here; Minecraft's player inventory also holds four armour slots and the offhand, 41
     * in all.
     */
    public Inventory getInventory() { return inventory; }

    @Override
    public Component getName() { return Component.m_237113_(profile.getName()); }

    /** sendSystemMessage */
    public abstract void m_213846_(Component message);
}
