/*
 * Tests SQLiteStorage directly on a database in a fresh temporary directory per test: full round
 * trips, radius and position queries, player lookups, time ranges, deletion, bulk migration and
 * behaviour once closed. Entries are built with chosen times so that newest-first ordering and
 * cutoffs can be asserted exactly.
 */
package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ledger.core.LogEntry;
import ledger.storage.SQLiteStorage;

import net.minecraft.core.BlockPos;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLiteStorageTest {
    private static final String WORLD = "minecraft:overworld";

    @TempDir
    Path dir;
    SQLiteStorage storage;

    @BeforeEach
    void open() throws Exception {
        storage = new SQLiteStorage(dir);
        storage.init();
    }

    @AfterEach
    void close() {
        storage.close();
    }

    /**
     * Each entry's UUID is "uuid-" plus its name, so queryPlayer can address one name exactly.
     */
    private static LogEntry entry(long time, String name, String world, int x, int y, int z) {
        return new LogEntry(time, LogEntry.ActionType.BLOCK_PLACE, "uuid-" + name, name, world, new BlockPos(x, y, z), "minecraft:stone", null);
    }

    private static List<String> names(List<LogEntry> entries) {
        return entries.stream().map(LogEntry::getPlayerName).toList();
    }

    /** Writes are queued; deleteOlderThan runs after them on the same write thread. */
    private void log(LogEntry... entries) {
        for (LogEntry e : entries) storage.log(e);
        storage.deleteOlderThan(0);
    }

    @Test
    void loggedEntriesReadBackWhole() {
        LogEntry written = new LogEntry(42, LogEntry.ActionType.CONTAINER_TRANSACTION, "u", "Alex", WORLD, new BlockPos(1, -2, 3), "Slot 0", "ADDED|{}");
        log(written);
        LogEntry read = storage.queryPosition(new BlockPos(1, -2, 3), WORLD, 10).get(0);
        assertEquals(List.of(42L, LogEntry.ActionType.CONTAINER_TRANSACTION, "u", "Alex", WORLD, 1, -2, 3, "Slot 0", "ADDED|{}"),
                List.of(read.getTimestamp(), read.getActionType(), read.getPlayerUuid(), read.getPlayerName(), read.getWorld(),
                        read.getPos().getX(), read.getPos().getY(), read.getPos().getZ(), read.getBlockState(), read.getExtraData()));
    }

    /**
     * Radius 5 about 10,64,10 is the cube x 5..15, y 59..69, z 5..15. Edge entries at 5,59,15 and
     * 15,69,5 are in; x 16, y 58 and the nether entry are out. Results run newest first (6, 2, 1),
     * and limit 2 keeps the first two.
     */
    @Test
    void radiusIsAnInclusiveCubeInOneWorldNewestFirst() {
        log(entry(1, "edgeLow", WORLD, 5, 59, 15), entry(2, "edgeHigh", WORLD, 15, 69, 5), entry(3, "outX", WORLD, 16, 64, 10),
                entry(4, "outY", WORLD, 10, 58, 10), entry(5, "nether", "minecraft:the_nether", 10, 64, 10), entry(6, "centre", WORLD, 10, 64, 10));
        assertEquals(List.of("centre", "edgeHigh", "edgeLow"), names(storage.queryRadius(new BlockPos(10, 64, 10), WORLD, 5, 100)));
        assertEquals(List.of("centre", "edgeHigh"), names(storage.queryRadius(new BlockPos(10, 64, 10), WORLD, 5, 2)));
        assertEquals(List.of("centre"), names(storage.queryPosition(new BlockPos(10, 64, 10), WORLD, 10)));
    }

    @Test
    void playersMatchByUuidOrByNameWithoutCase() {
        // ALEX matches both spellings, newest (time 2) first, while the UUID matches one entry.
        log(entry(1, "Alex", WORLD, 0, 0, 0), entry(2, "alex", WORLD, 0, 0, 0), entry(3, "Bob", WORLD, 0, 0, 0));
        assertEquals(List.of("alex", "Alex"), names(storage.queryPlayerByName("ALEX", 10)));
        assertEquals(List.of("Alex"), names(storage.queryPlayer("uuid-Alex", 10)));
    }

    @Test
    void timeRangeIncludesBothEnds() {
        // Range 100..200 keeps times 100 and 200 but not 99 or 201; a reversed range returns
        // nothing.
        log(entry(99, "before", WORLD, 0, 0, 0), entry(100, "start", WORLD, 0, 0, 0), entry(200, "end", WORLD, 0, 0, 0),
                entry(201, "after", WORLD, 0, 0, 0));
        assertEquals(List.of("end", "start"), names(storage.queryTimeRange(100, 200, 10)));
        assertEquals(List.of(), names(storage.queryTimeRange(200, 100, 10)));
    }

    @Test
    void deleteOlderThanRemovesOnlyOlderEntries() {
        // Time 99 is removed at cutoff 100 and 100 stays; a repeat deletes 0.
        log(entry(99, "old", WORLD, 0, 0, 0), entry(100, "cutoff", WORLD, 0, 0, 0));
        assertEquals(1, storage.deleteOlderThan(100));
        assertEquals(List.of("cutoff"), names(storage.queryTimeRange(0, Long.MAX_VALUE, 10)));
        assertEquals(0, storage.deleteOlderThan(100));
    }

    /**
     * A limit of -1 returns every entry: the 1234 migrated plus the one logged after them, whose
     * deleteOlderThan call waits behind the queued write.
     */
    @Test
    void migrateFromJsonInsertsEveryEntryAcrossBatches() {
        List<LogEntry> entries = new ArrayList<>();
        for (int i = 0; i < 1234; i++) entries.add(entry(i, "p" + i, WORLD, i, 0, 0));
        storage.migrateFromJson(entries);
        storage.log(entry(5000, "after", WORLD, 0, 0, 0));
        storage.deleteOlderThan(0);
        assertEquals(1235, storage.queryTimeRange(0, Long.MAX_VALUE, -1).size());
    }

    /**
     * Once closed, queries return empty lists and deleteOlderThan reports 0.
     */
    @Test
    void aClosedStorageIsNotReadyAndReturnsNothing() {
        log(entry(1, "Alex", WORLD, 0, 0, 0));
        storage.close();
        assertFalse(storage.isReady());
        assertTrue(storage.queryPlayer("uuid-Alex", 10).isEmpty());
        assertEquals(0, storage.deleteOlderThan(Long.MAX_VALUE));
    }

    /**
     * Mixed-case entries come back lowercased; the finally block sets the list back so the change
     * does not reach other tests.
     */
    @Test
    void theContainerBlacklistIsLowercased() {
        ForgeConfigSpec spec = LedgerConfig.SPEC;
        spec.set("containerBlacklist", "[\"Iron_Chests\", \"some.Mod.Box\"]");
        try {
            assertEquals(Set.of("iron_chests", "some.mod.box"), LedgerConfig.getContainerBlacklist());
        } finally {
            spec.set("containerBlacklist", "[\"sophisticatedbackpacks\"]");
        }
    }
}
