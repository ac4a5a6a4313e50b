/*
 * Runs /ledger commands on a test server as the player and checks the rendered chat text: inspect
 * mode, radius lookups with filters, player history, paging over the last results, input errors,
 * cancelling a running query and tab completion. Most tests first call populate so that a known
 * set of entries exists around the origin. Expected counts come from tracing which of those
 * entries each filter keeps.
 */
package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    /** Eleven entries: ten of the player's near the origin, one of Bob's. */
    private void populate() {
        // The eleven are: chest place, ADDED and REMOVED transactions, chest break, TNT place,
        // explosion, drop, pickup, kill and death, then Bob's dirt. The last step switches back so
        // later commands run as the test player.
        run("place 0 64 0 minecraft:chest", "open 0 64 0", "put 0 minecraft:diamond 5", "close", "break 0 64 0",
                "place 2 64 0 minecraft:tnt", "explode 2 64 0 0 player", "drop minecraft:diamond 1", "pickup minecraft:stick 1",
                "kill minecraft:zombie", "die minecraft:zombie", "player Bob", "place 1 64 1 minecraft:dirt", "player " + name);
    }

    /**
     * The chest at 5,64,5 is filled directly on the level, so it has no history and inspect
     * reports what it holds now. Stone at 0,64,0 has one log and 9,64,9 has none. The three
     * clicks, the left click and the item use each print cancelled, the break prints break
     * cancelled and the stone stays. A second /ledger inspect turns the mode off, so the next
     * click is not cancelled.
     */
    @Test
    void inspectShowsHistoryOrWhatTheBlockHoldsAndCancelsInteraction() {
        BlockPos chest = new BlockPos(5, 64, 5);
        level.setBlock(chest, BuiltInRegistries.BLOCK.get(new ResourceLocation("minecraft:chest")).m_49966_(), 3);
        ((Container) level.getBlockEntity(chest)).m_6836_(3, new ItemStack(BuiltInRegistries.f_257033_.get(new ResourceLocation("minecraft:diamond")), 7));
        run("place 0 64 0 minecraft:stone", "/ledger inspect");
        String out = run("click 5 64 5", "click 0 64 0", "click 9 64 9", "break 0 64 0", "leftclick 0 64 0", "useitem");
        assertTrue(out.contains("No logged history for this block, but it currently holds:\n[" + name + "] [now] 7x Diamond"), out);
        assertTrue(out.contains("Ledger » Block 0, 64, 0 | 1 logs"), out);
        assertTrue(out.contains("✚ " + name + " at 0,64,0 - Stone"), out);
        assertTrue(out.contains("No logs found for this block (9,64,9 in minecraft:overworld)"), out);
        assertEquals(5, out.lines().filter(l -> l.equals("cancelled")).count(), out);
        assertTrue(out.contains("break cancelled") && level.getBlockState(new BlockPos(0, 64, 0)).toString().contains("stone"));
        run("/ledger inspect");
        assertEquals("> not cancelled", ("> " + run("click 0 64 0")).strip());
    }

    @Test
    void lookupShowsEachActionAndAppliesEachFilter() {
        populate();
        // A page size of 50 puts all eleven entries on one page, so every expected line appears in
        // a single output.
        run("config pageSize 50");
        String out = run("/ledger lookup 10");
        assertTrue(out.contains("Found 11 logs in radius 10"), out);
        for (String line : List.of("✚ " + name + " at 0,64,0 - Chest", "⇄ " + name + " at 0,64,0 - Added 5x Diamond (Slot 0)",
                "⇄ " + name + " at 0,64,0 - Removed 5x Diamond (Slot 0)", "✖ " + name + " at 0,64,0 - Chest",
                "💥 " + name + " at 2,64,0 - Tnt", "⬇ " + name + " at 0,64,0 - 1x Diamond", "⬆ " + name + " at 0,64,0 - 1x Stick",
                "⚔ " + name + " at 0,64,0 - Killed Zombie", "☠ " + name + " at 0,64,0 - Killed by: Zombie", "✚ Bob at 1,64,1 - Dirt")) {
            assertTrue(out.contains(line), line + " in " + out);
        }
        // For example place gives 3 (chest, TNT, Bob's dirt), container 2 (ADDED and REMOVED), and
        // entity zombie 2 (the kill and the death). The last entry combines an action filter with
        // a time range.
        Map<String, Integer> counts = Map.ofEntries(Map.entry("break", 1), Map.entry("place", 3), Map.entry("container", 2),
                Map.entry("explosion", 1), Map.entry("drop", 1), Map.entry("pickup", 1), Map.entry("kill", 1), Map.entry("death", 1),
                Map.entry("player bob", 1), Map.entry("item minecraft:diamond", 4), Map.entry("block chest", 2),
                Map.entry("entity zombie", 2), Map.entry("from 1h", 11), Map.entry("place from 1h to 2099-01-01", 3));
        counts.forEach((filters, count) -> assertTrue(run("/ledger lookup 10 " + filters).contains("Found " + count + " logs"), filters));
        // Every entry is newer than an hour ago, so an end time of 1h keeps none.
        String none = run("/ledger lookup 10 to 1h");
        assertTrue(none.contains("No logs found in radius 10 [to 1h]"), none);
        // Radius 1 drops the two entries at 2,64,0 but keeps Bob's at 1,64,1, so 11 becomes 9.
        assertTrue(run("/ledger lookup 1").contains("Found 9 logs in radius 1"));
    }

    /**
     * The lowercase bob still finds Bob's entry, and the header echoes the name as typed; the kill
     * filter appears in the header as entity kill.
     */
    @Test
    void playerSearchFindsOnlyThatPlayerWhateverTheCase() {
        populate();
        String out = run("/ledger player bob");
        assertTrue(out.contains("History for bob | 1 logs") && out.contains("✚ Bob at 1,64,1 - Dirt"), out);
        assertTrue(run("/ledger player " + name + " kill").contains("History for " + name + " [entity kill] | 1 logs"));
        assertTrue(run("/ledger player Nobody").contains("No logs found for Nobody"));
    }

    /**
     * Page requests before any lookup find no stored results. After the five extra stones, lookup
     * 10 3 still shows three pages and no Searching text, so it is answered from the stored
     * results; a plain lookup 10 searches again and finds 16.
     */
    @Test
    void pagesAreServedFromTheLastResults() {
        assertTrue(run("/ledger page 1").contains("No results to page through. Run a lookup or inspect first."));
        populate();
        String first = run("/ledger lookup 10");
        assertTrue(first.contains("Page 1/3  Next ▶[click: /ledger lookup 10 2]"), first);
        String second = run("/ledger page 2");
        assertTrue(second.contains("◀ Prev[click: /ledger page 1]  Page 2/3  Next ▶[click: /ledger page 3]"), second);
        assertTrue(run("/ledger page 4").contains("Page 4 does not exist. Total: 3"));
        run("place 3 64 3 minecraft:stone", "place 4 64 4 minecraft:stone", "place 5 64 5 minecraft:stone",
                "place 6 64 6 minecraft:stone", "place 7 64 7 minecraft:stone");
        String cached = run("/ledger lookup 10 3");
        assertTrue(cached.contains("Page 3/3") && !cached.contains("Searching"), cached);
        assertTrue(run("/ledger lookup 10").contains("Found 16 logs"));
    }

    /**
     * Each bad command must answer with its message. Radius is bounded to 1 through 10000. After
     * switching to Guest with the extra argument 0, /ledger is unknown to the player and
     * completing /led offers nothing; the replaceAll strips each suggestion line from its first
     * '['.
     */
    @Test
    void badInputGivesThePlayerTheError() {
        Map<String, String> errors = Map.of(
                "/ledger lookup 5 foo", "Unknown filter: foo",
                "/ledger lookup 5 player", "Missing name after 'player'",
                "/ledger player Bob item", "Missing id after 'item'",
                "/ledger lookup 5 from yesterday", "Invalid time: yesterday — use yyyy-MM-dd or e.g. 30s, 5m, 2h, 1d",
                "/ledger lookup 5 to 2026-13-45", "Invalid time: 2026-13-45",
                "/ledger rollback from soon", "Invalid time: soon — use yyyy-MM-dd",
                "/ledger rollback from 1h to later", "Invalid to time: later",
                "/ledger lookup 0", "Integer must not be less than 1, found 0",
                "/ledger lookup 10001", "Integer must not be more than 10000, found 10001");
        errors.forEach((command, error) -> assertTrue(run(command).contains(error), command));
        run("player Guest 0");
        assertTrue(run("/ledger inspect").contains("Unknown or incomplete command"));
        assertEquals("suggestions: \n", run("tab /led").replaceAll("\\[.*\n", ""));
    }

    /**
     * Every common-pool worker is held on the latch, so work submitted there cannot start before
     * release is counted down and the cancel arrives while the lookup is still pending. The test
     * expects Query cancelled twice after the Searching line, and a later cancel finds no query.
     */
    @Test
    void cancelStopsTheRunningQuery() throws Exception {
        assertTrue(run("/ledger cancel").contains("No active query to cancel"));
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < ForkJoinPool.commonPool().getParallelism(); i++) {
            ForkJoinPool.commonPool().execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        server.runCommand(player, "/ledger lookup 5");
        server.runCommand(player, "/ledger cancel");
        release.countDown();
        List<String> messages = player.takeMessages().stream().map(Main::render).toList();
        assertEquals(List.of("Searching radius 5... (/ledger cancel to abort)", "Query cancelled", "Query cancelled"), messages);
        assertFalse(run("/ledger cancel").contains("Query cancelled"));
    }

    /**
     * Each typed prefix must yield suggestions starting with the listed text, in that order;
     * today's date joins the time suggestions after from. Bob must also be offered, after the test
     * player, once both have been seen.
     */
    @Test
    void tabCompletesFiltersPlayersIdsAndTimes() {
        run("player Bob", "player " + name);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<String, String> completions = Map.of(
                "/ledger ", "cancel inspect lookup page player rollback",
                "/ledger lookup 5 pla", "place player",
                "/ledger lookup 5 break player ", "Alex",
                "/ledger lookup 5 item minecraft:dia", "minecraft:diamond",
                "/ledger lookup 5 block minecraft:ch", "minecraft:chest",
                "/ledger player Bob entity minecraft:zo", "minecraft:zombie",
                "/ledger player B", "Bob",
                "/ledger rollback Bob from 1", "12h 1d 1h",
                "/ledger lookup 5 from ", "12h 1d 1h " + today + " 30d 3d 6h 7d");
        completions.forEach((typed, expected) -> assertTrue(run("tab " + typed).startsWith("suggestions: " + expected), typed));
        assertTrue(run("tab /ledger lookup 5 break player ").contains("Bob"));
    }
}
