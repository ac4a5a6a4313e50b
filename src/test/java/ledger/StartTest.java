package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import ledger.core.LedgerManager;
import ledger.core.LogEntry;
import ledger.storage.SQLiteStorage;

import net.minecraft.core.BlockPos;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void startRegistersConfigOpensStorageAndCommandAndStopCloses() {
        assertTrue(ModLoadingContext.get().getServerConfigs().containsKey("ledger-server.toml"));
        assertTrue(Files.exists(gameDir.resolve("ledger/ledger.db")));
        assertTrue(LedgerManager.getInstance().isReady());
        assertTrue(run("/ledger inspect").contains("Inspect mode enabled"));
        // The second inspect must report the opposite state, so the first one really changed the
        // mode.
        assertTrue(run("/ledger inspect").contains("Inspect mode disabled"));
        server.stop();
        assertFalse(LedgerManager.getInstance().isReady());
    }

    @Test
    void startDeletesEntriesOlderThanTheRetentionUnlessItIsZero() throws Exception {
        server.stop();
        long day = 86_400_000L;
        SQLiteStorage storage = new SQLiteStorage(gameDir.resolve("ledger"));
        storage.init();
        // Old is 91 days back and Recent 89, so a 90-day cutoff removes only Old.
        storage.migrateFromJson(List.of(entry("Old", System.currentTimeMillis() - 91 * day),
                entry("Recent", System.currentTimeMillis() - 89 * day)));
        storage.close();

        // With zero, the restart must keep both entries, even the 91-day-old one.
        LedgerConfig.LOG_RETENTION_DAYS.set(0);
        server.start();
        assertEquals(2, rows().size());
        server.stop();

        // At 90 days the restart deletes Old and keeps Recent.
        LedgerConfig.LOG_RETENTION_DAYS.set(90);
        server.start();
        List<String> rows = rows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Recent"));
    }

    /**
     * Builds a stone block break at 0,64,0 in the overworld for the given player and time, with no
     * extra data.
     */
    private static LogEntry entry(String player, long time) {
        return new LogEntry(time, LogEntry.ActionType.BLOCK_BREAK, "uuid-" + player, player, "minecraft:overworld",
                new BlockPos(0, 64, 0), "minecraft:stone", null);
    }
}
