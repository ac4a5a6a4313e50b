// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** What dealt the damage: its type, the entity that hit and the entity responsible. */
public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity getDirectEntity() { return directEntity; }

    public Entity getEntity() { return causingEntity; }

    /** The item held by the entity that hit, if it is a living one. */
    public ItemStack getWeaponItem() { return directEntity instanceof LivingEntity living ? living.getMainHandItem() : null; }

    public Holder typeHolder() { return new Holder(new ResourceKey(new ResourceLocation(type))); }

    /** The death message id: "player" for player_attack, "mob" for mob_attack, else the type's path. */
    public String getMsgId() {
        return type.replaceAll("^minecraft:|_attack$", "");
    }
}
