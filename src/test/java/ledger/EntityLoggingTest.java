/*
 * Checks the rows for item drops and pickups and for kills and player deaths.
 */
package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class EntityLoggingTest extends ServerTest {

    /**
     * Both rows are placed at the player's position after the teleport and carry a count with the
     * item name, then the stack's data.
     */
    @Test
    void dropAndPickupAreLoggedWhereTheyHappen() throws Exception {
        run("tp 3 70 -2", "drop minecraft:diamond 3", "pickup minecraft:stick 2");
        assertEquals(List.of(
                "ITEM_DROP 3,70,-2 " + name + " | 3x Diamond | {id:\"minecraft:diamond\",Count:3b}",
                "ITEM_PICKUP 3,70,-2 " + name + " | 2x Stick | {id:\"minecraft:stick\",Count:2b}"), rows());
    }

    /**
     * The first kill, with an empty hand, names no weapon; after the iron ingot is put in the main
     * hand, the cow kill names it. A death from a mob names the killer, a plain death gives its
     * reason.
     */
    @Test
    void killsAndDeathsNameTheKillerAndTheWeapon() throws Exception {
        run("kill minecraft:zombie");
        player.setMainHandItem(new ItemStack(BuiltInRegistries.f_257033_.get(new ResourceLocation("minecraft:iron_ingot")), 1));
        run("kill minecraft:cow", "die minecraft:skeleton", "die");
        assertEquals(List.of(
                "ENTITY_KILL 0,64,0 " + name + " | Zombie | Killed Zombie",
                "ENTITY_KILL 0,64,0 " + name + " | Cow | Killed Cow with Iron Ingot",
                "ENTITY_DEATH 0,64,0 " + name + " | Player death | Killed by: Skeleton",
                "ENTITY_DEATH 0,64,0 " + name + " | Player death | Died: fall"), rows());
    }
}
