package ledger.core;

import java.nio.file.Path;

import ledger.LedgerConfig;
import ledger.storage.ILogStorage;
import ledger.storage.SQLiteStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the storage that the event handlers and commands share while the server runs.
 */
public class LedgerManager {
    private static final Logger LOGGER = LogManager.getLogger("ledger");
    private static final LedgerManager INSTANCE = new LedgerManager();

    private volatile ILogStorage storage;

    public static LedgerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the storage in dataDir, then deletes the entries older than logRetentionDays (0 keeps
     * everything). A storage that fails to open leaves the manager not ready.
     */
    public void open(Path dataDir) {
        ILogStorage opened = new SQLiteStorage(dataDir);
        try {
            opened.init();
        } catch (Exception e) {
            LOGGER.error("Ledger storage could not be opened", e);
            return;
        }
        storage = opened;
        int days = LedgerConfig.LOG_RETENTION_DAYS.get();
        if (days > 0) {
            opened.deleteOlderThan(System.currentTimeMillis() - days * 86_400_000L);
        }
    }

    public void close() {
        ILogStorage closing = storage;
        storage = null;
        if (closing != null) closing.close();
    }

    public boolean isReady() {
        ILogStorage s = storage;
        return s != null && s.isReady();
    }

    public ILogStorage getStorage() {
        return storage;
    }

    public void log(LogEntry entry) {
        ILogStorage s = storage;
        if (s != null && s.isReady()) s.log(entry);
    }
}
