package ledger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ledger.core.LedgerManager;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a stand-in server started in a new game folder, with the mod loaded by the
 * stand-in loader, and a player of its own acting through the server console.
 */
abstract class ServerTest {
    private static int players;

    @TempDir
    Path gameDir;
    MinecraftServer server;
    Level level;
    ServerPlayer player;
    String name;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Main console;

    @BeforeEach
    void startServer() throws Exception {
        server = new MinecraftServer(gameDir);
        server.start();
        level = server.overworld();
        console = new Main(server, new PrintStream(printed, true, StandardCharsets.UTF_8));
        name = "Alex" + ++players;
        run("player " + name);
        player = server.m_6846_().m_11314_().get(0);
    }

    @AfterEach
    void stopServer() {
        server.stop();
        for (ForgeConfigSpec spec : ModLoadingContext.get().getServerConfigs().values()) spec.getValues().forEach(ServerTest::reset);
    }

    private static <T> void reset(ForgeConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    /** Runs console lines and returns what they printed; after each, the queued writes are done. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            console.handle(line);
            writesDone();
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Returns once the writes queued so far are stored: they run before this on the write thread. */
    static void writesDone() {
        LedgerManager.getInstance().getStorage().deleteOlderThan(0);
    }

    /** The stored entries, oldest first, as "ACTION x,y,z player | blockState | extraData". */
    List<String> rows() throws Exception {
        writesDone();
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + gameDir.resolve("ledger/ledger.db"));
             ResultSet rs = c.createStatement().executeQuery("SELECT * FROM logs ORDER BY id")) {
            while (rs.next()) {
                rows.add(rs.getString("action_type") + " " + rs.getInt("pos_x") + "," + rs.getInt("pos_y") + "," + rs.getInt("pos_z")
                        + " " + rs.getString("player_name") + " | " + rs.getString("block_state") + " | " + rs.getString("extra_data"));
            }
        }
        return rows;
    }
}
