/*
 * Drives a test server through scripted steps and checks the rows logged for block breaks, places,
 * multi-block places and explosions. Each row is compared as text: action, position and player,
 * then the two data fields after ' | '. Some events are posted straight to the Forge event bus to
 * control the breaker or the explosion's source.
 */
package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;

class BlockLoggingTest extends ServerTest {

    /**
     * The chest holds five diamonds in slot 4 when it is broken, so the break first logs them as
     * REMOVED and then the BLOCK_BREAK, whose extra data keeps the block entity's items.
     * subList(2, 4) skips the place row and the ADDED transaction logged when the chest closed.
     */
    @Test
    void breakLogsContentsAsRemovedThenTheBlockWithItsData() throws Exception {
        run("place 0 64 0 minecraft:chest[facing=east]", "open 0 64 0", "put 4 minecraft:diamond 5", "close", "break 0 64 0");
        List<String> rows = rows();
        assertEquals(List.of(
                "CONTAINER_TRANSACTION 0,64,0 " + name + " | Slot 4 | REMOVED|{id:\"minecraft:diamond\",Count:5b}",
                "BLOCK_BREAK 0,64,0 " + name + " | minecraft:chest[facing=east,type=single,waterlogged=false]"
                        + " | BE:{Items:[{Slot:4b,id:\"minecraft:diamond\",Count:5b}]}"),
                rows.subList(2, 4));
    }

    /**
     * The two breaks at 0,64,0 in quick succession give one BLOCK_BREAK row, and the break at
     * 1,64,0 is at another position, so 2 are expected.
     */
    @Test
    void aSecondBreakOfTheSameBlockWithinTheCooldownIsNotLogged() throws Exception {
        run("place 0 64 0 minecraft:stone", "break 0 64 0", "place 0 64 0 minecraft:stone", "break 0 64 0", "place 1 64 0 minecraft:stone", "break 1 64 0");
        assertEquals(2, rows().stream().filter(r -> r.startsWith("BLOCK_BREAK")).count());
    }

    /**
     * The anonymous ServerPlayer subclass is posted as the breaker. With fake-player tracking on,
     * its break is logged under the profile name with a marker in extra data; once
     * TRACK_FAKE_PLAYERS is false, its second break yields no row.
     */
    @Test
    void fakePlayerBreaksAreMarkedAndSkippedWhenNotTracked() throws Exception {
        ServerPlayer fake = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Bot"), 0) {};
        run("place 0 64 0 minecraft:stone", "place 1 64 0 minecraft:stone");
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, new BlockPos(0, 64, 0), level.getBlockState(new BlockPos(0, 64, 0)), fake));
        LedgerConfig.TRACK_FAKE_PLAYERS.set(false);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, new BlockPos(1, 64, 0), level.getBlockState(new BlockPos(1, 64, 0)), fake));
        List<String> breaks = rows().stream().filter(r -> r.startsWith("BLOCK_BREAK")).toList();
        assertEquals(List.of("BLOCK_BREAK 0,64,0 Bot | minecraft:stone | Fake player (automated)"), breaks);
    }

    /**
     * Place rows store the state's toString form, Block{id} with properties, whereas break rows
     * store the bare id. containsAll is used because the order of the two multi-place rows is not
     * asserted.
     */
    @Test
    void placeAndMultiPlaceLogEachPosition() throws Exception {
        run("place 0 64 0 minecraft:oak_planks", "multiplace minecraft:oak_door[half=upper] 2 64 0 2 65 0");
        String door = " | Block{minecraft:oak_door}[facing=north,half=upper,hinge=left,open=false,powered=false] | null";
        List<String> rows = rows();
        assertEquals("BLOCK_PLACE 0,64,0 " + name + " | Block{minecraft:oak_planks} | null", rows.get(0));
        assertTrue(rows.containsAll(List.of("BLOCK_PLACE 2,64,0 " + name + door, "BLOCK_PLACE 2,65,0 " + name + door)));
    }

    /**
     * The TNT blast is attributed to the player with a player-ignited cause, while the creeper
     * blast is attributed to Creeper itself. The chest in the TNT blast has its stick logged as
     * REMOVED before its EXPLOSION row, which appends the block entity data after a '|'.
     */
    @Test
    void explosionLogsEachBlockWithItsCause() throws Exception {
        run("place 0 64 0 minecraft:tnt", "place 1 64 0 minecraft:chest", "open 1 64 0", "put 0 minecraft:stick 2", "close",
                "explode 0 64 0 1 tnt", "place 5 64 5 minecraft:dirt", "explode 5 64 5 0 creeper");
        List<String> rows = rows().stream().filter(r -> r.startsWith("EXPLOSION") || r.contains("REMOVED|")).toList();
        assertEquals(List.of(
                "EXPLOSION 0,64,0 " + name + " | Block{minecraft:tnt}[unstable=false] | TNT ignited by player",
                "CONTAINER_TRANSACTION 1,64,0 " + name + " | Slot 0 | REMOVED|{id:\"minecraft:stick\",Count:2b}",
                "EXPLOSION 1,64,0 " + name + " | Block{minecraft:chest}[facing=north,type=single,waterlogged=false]"
                        + " | TNT ignited by player|BE:{Items:[{Slot:0b,id:\"minecraft:stick\",Count:2b}]}",
                "EXPLOSION 5,64,5 Creeper | Block{minecraft:dirt} | Caused by: Creeper"),
                rows);
    }

    /**
     * With stone at 0,64,0 and air above it, only the stone is logged, so the log holds the place
     * row plus one explosion row.
     */
    @Test
    void explosionSkipsAirAndAPlayerCauseIsThePlayer() throws Exception {
        run("place 0 64 0 minecraft:stone");
        List<BlockPos> affected = new ArrayList<>(List.of(new BlockPos(0, 64, 0), new BlockPos(0, 65, 0)));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(player), affected));
        assertEquals(List.of("EXPLOSION 0,64,0 " + name + " | Block{minecraft:stone} | Player explosion"), rows().subList(1, 2));
        assertEquals(2, rows().size());
    }

    /**
     * With these flags off, the chest break logs no REMOVED transaction and the explosion, drop,
     * pickup, kill and death leave no rows. The third run shows puts go unlogged while
     * trackContainers is off, and again once it is back on with trackContainerItems off. Only each
     * row's first word is compared.
     */
    @Test
    void eachTrackFlagSetOffLogsNothing() throws Exception {
        run("config trackMultiBlockPlace false", "config trackExplosions false", "config trackItemDrops false",
                "config trackItemPickups false", "config trackEntityKills false", "config trackPlayerDeaths false",
                "config trackContainerBreakItems false");
        run("place 0 64 0 minecraft:chest", "open 0 64 0", "put 0 minecraft:diamond 1", "close", "break 0 64 0",
                "multiplace minecraft:stone 3 64 0", "explode 3 64 0 0 player", "drop minecraft:diamond 1",
                "pickup minecraft:diamond 1", "kill minecraft:zombie", "die minecraft:zombie");
        run("config trackContainers false", "place 0 64 0 minecraft:chest", "open 0 64 0", "put 0 minecraft:diamond 1", "close",
                "config trackContainers true", "config trackContainerItems false", "open 0 64 0", "put 1 minecraft:diamond 1", "close");
        assertEquals(List.of("BLOCK_PLACE", "CONTAINER_TRANSACTION", "BLOCK_BREAK", "BLOCK_PLACE", "BLOCK_PLACE"),
                rows().stream().map(r -> r.substring(0, r.indexOf(' '))).toList());
    }
}
