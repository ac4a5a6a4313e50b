/*
 * Stores log entries in a SQLite file named ledger.db under the given data directory, opened over
 * two connections to the same file. Inserts, the JSON migration batch and deletions run on a
 * single-thread write executor over the write connection. The five query methods run through
 * runReadQuery on a separate single-thread read executor over the read connection. Callers of
 * queries, migration and deletion block on the returned Future, while log returns at once. init
 * must succeed before any operation does work, because each public method checks the ready flag it
 * sets; close clears that flag before draining both executors and closing the connections.
 */
package ledger.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ledger.core.LogEntry;

import net.minecraft.core.BlockPos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sqlite.JDBC;

/**
 * SQLite-based storage with proper threading model:
 * - Write executor (single thread) for sequential writes
 * - Read executor (single thread) for queries on a separate connection
 */
public class SQLiteStorage implements ILogStorage {

    private static final Logger LOGGER = LogManager.getLogger("ledger");

    /**
     * Fixed at construction; nothing touches the file system until init runs.
     */
    private final Path dbFile;
    private Connection writeConnection;  // Single connection for writes
    /**
     * Only tasks on readExecutor use this connection, so it is used by one thread at a time.
     */
    private Connection readConnection;   // Single connection for reads (WAL allows concurrent)
    /**
     * Checked by every public operation on the caller thread, and by log inside its task when the
     * task runs rather than when it is submitted.
     */
    private boolean ready = false;

    // Write operations go through this executor
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    // Read operations go through this executor
    private final ExecutorService readExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only resolves the path, so a bad data directory surfaces in init rather than here.
     */
    public SQLiteStorage(Path dataDir) {
        this.dbFile = dataDir.resolve("ledger.db");
    }

    /**
     * If any step fails, the error is logged and rethrown and ready stays false. Connections
     * already opened stay assigned, so close can still close them.
     */
    @Override
    public void init() throws Exception {
        try {
            // Creates dataDir and any missing parents, and does nothing if they already exist.
            Files.createDirectories(dbFile.getParent());

            LOGGER.info("Initializing SQLite storage at: {}", dbFile);

            // Instantiate the SQLite JDBC driver directly
            Driver driver = new JDBC();

            java.util.Properties props = new java.util.Properties();
            // The absolute path keeps the URL independent of the process working directory; both
            // connections open the same file.
            writeConnection = driver.connect("jdbc:sqlite:" + dbFile.toAbsolutePath(), props);
            readConnection  = driver.connect("jdbc:sqlite:" + dbFile.toAbsolutePath(), props);

            // Under the JDBC contract a driver returns null rather than throwing when it does not
            // accept the URL.
            if (writeConnection == null || readConnection == null) {
                throw new Exception("Driver.connect returned null — URL not recognized");
            }            
            
            // Apply same pragmas to both connections
            applyPragmas(writeConnection);
            applyPragmas(readConnection);

            // Create table
            createTable();

            // Set only after the table and indexes exist, so no operation can run against a
            // missing table.
            ready = true;
            LOGGER.info("SQLite storage initialized successfully");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize SQLite storage", e);
            throw e;
        }
    }

    /**
     * WAL mode lets the read connection query while the write connection has an open write. With
     * synchronous=NORMAL, WAL commits sync less often. A positive cache_size counts pages, and
     * temp_store=MEMORY keeps temporary tables and indexes in memory.
     */
    private void applyPragmas(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("PRAGMA journal_mode=WAL");
            stmt.execute("PRAGMA synchronous=NORMAL");
            stmt.execute("PRAGMA cache_size=10000");
            stmt.execute("PRAGMA temp_store=MEMORY");
        }
    }

    /**
     * IF NOT EXISTS makes init repeatable on an existing file. The id column is never read back by
     * mapRow.
     */
    private void createTable() throws SQLException {
        try (Statement stmt = writeConnection.createStatement()) {
            stmt.execute("""
                    CREATE TABLE IF NOT EXISTS logs (
                        id          INTEGER PRIMARY KEY AUTOINCREMENT,
                        timestamp   INTEGER NOT NULL,
                        action_type TEXT    NOT NULL,
                        player_uuid TEXT    NOT NULL,
                        player_name TEXT    NOT NULL,
                        world       TEXT    NOT NULL,
                        pos_x       INTEGER NOT NULL,
                        pos_y       INTEGER NOT NULL,
                        pos_z       INTEGER NOT NULL,
                        block_state TEXT,
                        extra_data  TEXT
                    )
                """);
            // Serves the equality lookup in queryPosition and the range lookup in queryRadius,
            // both of which filter on world first.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_pos    ON logs (world, pos_x, pos_y, pos_z)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player ON logs (player_uuid)");
            // Built with NOCASE so it matches the collation used in queryPlayerByName; an index
            // with a different collation could not serve that query.
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_player_name ON logs (player_name COLLATE NOCASE)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_time   ON logs (timestamp)");
        }
    }

    /**
     * Log a single entry asynchronously without blocking the server thread
     * Writes are processed sequentially through the single write executor
     */
    @Override
    public void log(LogEntry entry) {
        // Tasks run one at a time in submission order, so entries are inserted in the order log
        // was called.
        writeExecutor.submit(() -> {
            if (!ready) return;
            try {
                String sql = """
                    INSERT INTO logs
                        (timestamp, action_type, player_uuid, player_name, world,
                         pos_x, pos_y, pos_z, block_state, extra_data)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                """;

                try (PreparedStatement ps = writeConnection.prepareStatement(sql)) {
                    ps.setLong(1, entry.getTimestamp());
                    // The enum constant's name is stored and mapRow reads it back with valueOf, so
                    // renaming a constant makes older rows unreadable.
                    ps.setString(2, entry.getActionType().name());
                    ps.setString(3, entry.getPlayerUuid());
                    ps.setString(4, entry.getPlayerName());
                    ps.setString(5, entry.getWorld());
                    // The position's three coordinate getters fill pos_x, pos_y and pos_z in that
                    // order, matching mapRow's BlockPos constructor.
                    ps.setInt(6, entry.getPos().m_123341_());
                    ps.setInt(7, entry.getPos().m_123342_());
                    ps.setInt(8, entry.getPos().m_123343_());
                    // Only block_state and extra_data are nullable columns. A null in any other
                    // field fails the insert, the error is logged below, and the entry is not
                    // stored.
                    ps.setString(9, entry.getBlockState());
                    ps.setString(10, entry.getExtraData());
                    ps.executeUpdate();
                }
            } catch (Exception e) {
                LOGGER.error("Failed to log entry", e);
            }
        });
    }

    /**
     * Batch insert for migration from JSON
     */
    public void migrateFromJson(List<LogEntry> entries) {
        // The caller thread blocks until the whole batch finishes. Because it runs on the write
        // thread, log tasks submitted meanwhile queue behind it.
        if (!ready || entries.isEmpty()) return;

        // Runs on the write thread, so entries from log() wait for the migration instead of
        // sharing its transaction on the write connection
        Future<?> future = writeExecutor.submit(() -> {
            LOGGER.info("Migrating {} entries from JSON to SQLite...", entries.size());

            try {
                // Disable auto-commit for performance
                writeConnection.setAutoCommit(false);

                String sql = """
                    INSERT INTO logs
                        (timestamp, action_type, player_uuid, player_name, world,
                         pos_x, pos_y, pos_z, block_state, extra_data)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                """;

                // One prepared statement is reused for every row, with parameters bound in the
                // same order as in log.
                try (PreparedStatement ps = writeConnection.prepareStatement(sql)) {
                    int count = 0;
                    for (LogEntry entry : entries) {
                        ps.setLong(1, entry.getTimestamp());
                        ps.setString(2, entry.getActionType().name());
                        ps.setString(3, entry.getPlayerUuid());
                        ps.setString(4, entry.getPlayerName());
                        ps.setString(5, entry.getWorld());
                        ps.setInt(6, entry.getPos().m_123341_());
                        ps.setInt(7, entry.getPos().m_123342_());
                        ps.setInt(8, entry.getPos().m_123343_());
                        ps.setString(9, entry.getBlockState());
                        ps.setString(10, entry.getExtraData());
                        ps.addBatch();

                        count++;

                        // Commits every 500 rows. For 1,234 entries, commits happen after rows 500
                        // and 1,000, and the final executeBatch below inserts the remaining 234. A
                        // failure in a later chunk leaves earlier chunks committed, because
                        // rollback only undoes the chunk still open.
                        if (count % 500 == 0) {
                            ps.executeBatch();
                            writeConnection.commit();
                            LOGGER.info("Migrated {}/{} entries...", count, entries.size());
                        }
                    }

                    // Flushes the remainder. When the count is an exact multiple of 500, such as
                    // 1,000, this batch is empty.
                    ps.executeBatch();
                    writeConnection.commit();
                }

                // Re-enable auto-commit
                writeConnection.setAutoCommit(true);

                LOGGER.info("Migration complete — {} entries inserted", entries.size());
            } catch (Exception e) {
                LOGGER.error("Migration failed", e);
                // Restoring auto-commit after rollback makes later log inserts commit one by one
                // again. Errors here are swallowed so the original failure is the one logged.
                try {
                    writeConnection.rollback();
                    writeConnection.setAutoCommit(true);
                } catch (Exception ignored) {}
            }
        });

        try {
            // Exceptions are caught inside the task, so get normally returns; this catch covers
            // interruption or an error thrown outside the task's try.
            future.get();
        } catch (Exception e) {
            LOGGER.error("Migration failed", e);
        }
    }

    /**
     * Query operations go through the read executor
     * This allows concurrent reads without blocking writes
     */
    @Override
    public List<LogEntry> queryPosition(BlockPos pos, String world, int limit) {
        // Returns a fresh empty list when not ready. Results are ordered newest first, with at
        // most limit rows.
        if (!ready) return new ArrayList<>();

        String sql = """
            SELECT * FROM logs
            WHERE world = ? AND pos_x = ? AND pos_y = ? AND pos_z = ?
            ORDER BY timestamp DESC LIMIT ?
        """;

        return runReadQuery(sql, ps -> {
            ps.setString(1, world);
            ps.setInt(2, pos.m_123341_());
            ps.setInt(3, pos.m_123342_());
            ps.setInt(4, pos.m_123343_());
            ps.setInt(5, limit);
        });
    }

    @Override
    public List<LogEntry> queryRadius(BlockPos center, String world, int radius, int limit) {
        if (!ready) return new ArrayList<>();

        // Selects an axis-aligned cube, not a sphere, inclusive on both ends. Radius 5 around (10,
        // 64, -3) gives x 5..15, y 59..69 and z -8..2, an 11 by 11 by 11 box. A negative radius
        // makes every range empty.
        String sql = """
            SELECT * FROM logs
            WHERE world = ?
              AND pos_x BETWEEN ? AND ?
              AND pos_y BETWEEN ? AND ?
              AND pos_z BETWEEN ? AND ?
            ORDER BY timestamp DESC LIMIT ?
        """;

        return runReadQuery(sql, ps -> {
            ps.setString(1, world);
            ps.setInt(2, center.m_123341_() - radius);
            ps.setInt(3, center.m_123341_() + radius);
            ps.setInt(4, center.m_123342_() - radius);
            ps.setInt(5, center.m_123342_() + radius);
            ps.setInt(6, center.m_123343_() - radius);
            ps.setInt(7, center.m_123343_() + radius);
            ps.setInt(8, limit);
        });
    }

    @Override
    public List<LogEntry> queryPlayer(String playerUuid, int limit) {
        if (!ready) return new ArrayList<>();

        String sql = "SELECT * FROM logs WHERE player_uuid = ? ORDER BY timestamp DESC LIMIT ?";

        return runReadQuery(sql, ps -> {
            ps.setString(1, playerUuid);
            ps.setInt(2, limit);
        });
    }

    @Override
    public List<LogEntry> queryPlayerByName(String playerName, int limit) {
        if (!ready) return new ArrayList<>();

        // NOCASE folds only ASCII letters, so names differing only in non-ASCII case do not match.
        String sql = "SELECT * FROM logs WHERE player_name = ? COLLATE NOCASE ORDER BY timestamp DESC LIMIT ?";

        return runReadQuery(sql, ps -> {
            ps.setString(1, playerName);
            ps.setInt(2, limit);
        });
    }

    @Override
    public List<LogEntry> queryTimeRange(long startTime, long endTime, int limit) {
        if (!ready) return new ArrayList<>();

        // BETWEEN includes both ends, and a startTime greater than endTime matches nothing.
        String sql = "SELECT * FROM logs WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp DESC LIMIT ?";

        return runReadQuery(sql, ps -> {
            ps.setLong(1, startTime);
            ps.setLong(2, endTime);
            ps.setInt(3, limit);
        });
    }

    @Override
    public int deleteOlderThan(long cutoffTime) {
        // Returns 0 when not ready. Otherwise it blocks the caller until the delete, and any
        // VACUUM, finish on the write thread.
        if (!ready) return 0;

        // Write operation goes through write executor
        Future<Integer> future = writeExecutor.submit(() -> {
            try {
                try (PreparedStatement ps = writeConnection.prepareStatement(
                        "DELETE FROM logs WHERE timestamp < ?")) {
                    ps.setLong(1, cutoffTime);
                    int deleted = ps.executeUpdate();

                    // Vacuum after deletion to reclaim space
                    if (deleted > 0) {
                        // VACUUM rebuilds the whole database file and runs only when rows were
                        // removed. Queued log writes wait behind it on the same thread.
                        try (Statement stmt = writeConnection.createStatement()) {
                            stmt.execute("VACUUM");
                        }
                        LOGGER.info("Deleted {} old log entries", deleted);
                    }
                    return deleted;
                }
            } catch (Exception e) {
                LOGGER.error("Failed to delete old entries", e);
                return 0;
            }
        });

        try {
            // Yields 0 if the task failed or the wait was interrupted, so callers cannot tell a
            // failure apart from nothing being old enough.
            return future.get();
        } catch (Exception e) {
            LOGGER.error("Failed to delete old entries", e);
            return 0;
        }
    }

    // Helper for read queries on the read connection
    private List<LogEntry> runReadQuery(String sql, StatementSetter setter) {
        // An exception in the middle of the row loop is logged, and the rows mapped before it are
        // still returned, so a result can be partial.
        Future<List<LogEntry>> future = readExecutor.submit(() -> {
            List<LogEntry> results = new ArrayList<>();
            try (PreparedStatement ps = readConnection.prepareStatement(sql)) {
                // The caller's setter binds the parameters; the SQL's placeholders and the
                // setter's indexes must line up.
                setter.set(ps);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        results.add(mapRow(rs));
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Query failed", e);
            }
            return results;
        });

        try {
            return future.get();
        } catch (Exception e) {
            LOGGER.error("Query failed", e);
            return new ArrayList<>();
        }
    }

    // Map result set to LogEntry
    private LogEntry mapRow(ResultSet rs) throws SQLException {
        // Columns are read by name, so SELECT * column order does not matter. An action_type
        // string with no matching enum constant throws from valueOf, which ends the query in
        // runReadQuery.
        return new LogEntry(
                rs.getLong("timestamp"),
                LogEntry.ActionType.valueOf(rs.getString("action_type")),
                rs.getString("player_uuid"),
                rs.getString("player_name"),
                rs.getString("world"),
                new BlockPos(rs.getInt("pos_x"), rs.getInt("pos_y"), rs.getInt("pos_z")),
                rs.getString("block_state"),
                rs.getString("extra_data")
        );
    }

    /**
     * Clears ready first so new calls return early, then drains the executors before closing
     * connections, so no task uses a connection after it closes.
     */
    @Override
    public void close() {
        try {
            LOGGER.info("Shutting down SQLite storage...");
            ready = false;

            // Shutdown executors gracefully
            writeExecutor.shutdown();
            // shutdown lets already-queued tasks run but rejects new submissions.
            readExecutor.shutdown();

            // Wait for pending writes
            if (!writeExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS)) {
                // After five seconds the write executor is interrupted, and its unfinished tasks
                // are dropped.
                writeExecutor.shutdownNow();
            }
            if (!readExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS)) {
                readExecutor.shutdownNow();
            }

            // Close connections
            if (writeConnection != null && !writeConnection.isClosed()) {
                // The null and isClosed checks let close run after a failed init or a second time
                // without error.
                writeConnection.close();
            }
            if (readConnection != null && !readConnection.isClosed()) {
                readConnection.close();
            }

            LOGGER.info("SQLite storage closed successfully");
        } catch (Exception e) {
            LOGGER.error("Error closing SQLite storage", e);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    // Functional interface for statement setting
    @FunctionalInterface
    private interface StatementSetter {
        /**
         * A custom interface is used because java.util.function.Consumer cannot throw the checked
         * SQLException that the parameter setters throw.
         */
        void set(PreparedStatement ps) throws SQLException;
    }
}
