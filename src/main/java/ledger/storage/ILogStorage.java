/*
 * Contract for keeping entries and reading them back; LedgerManager calls init once, writes
 * through log only while isReady is true, prunes with deleteOlderThan after opening and calls
 * close when the server stops.
 */
package ledger.storage;

import java.util.List;

import ledger.core.LogEntry;

import net.minecraft.core.BlockPos;

/**
 * Where log entries are kept and read back.
 */
public interface ILogStorage {
    void init() throws Exception;

    void log(LogEntry entry);

    List<LogEntry> queryPosition(BlockPos pos, String world, int limit);

    List<LogEntry> queryRadius(BlockPos center, String world, int radius, int limit);

    List<LogEntry> queryPlayer(String playerUuid, int limit);

    List<LogEntry> queryPlayerByName(String playerName, int limit);

    List<LogEntry> queryTimeRange(long startTime, long endTime, int limit);

    int deleteOlderThan(long cutoffTime);

    void close();

    boolean isReady();
}
