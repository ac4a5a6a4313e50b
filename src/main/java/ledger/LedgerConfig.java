package ledger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Server-side configuration for Ledger.
 * <p>
 * Stored in {@code ledger-server.toml}.
 */
public class LedgerConfig {

    /**
     * Built last in the static block below, after every value field has been defined on the
     * builder.
     */
    public static final ForgeConfigSpec SPEC;

    // ── General ───────────────────────────────────────────────────────────────

    /** How many days logs are kept before pruning. 0 = keep forever. */
    public static final ForgeConfigSpec.IntValue LOG_RETENTION_DAYS;

    // ── Inspector ─────────────────────────────────────────────────────────────

    /** Number of entries shown per page in /inspect. */
    public static final ForgeConfigSpec.IntValue PAGE_SIZE;

    // ── Search ────────────────────────────────────────────────────────────────

    /** Maximum allowed radius for block searches. */
    public static final ForgeConfigSpec.IntValue MAX_SEARCH_RADIUS;
    
    /** Max execution time in seconds for queries before timing out. */
    public static final ForgeConfigSpec.IntValue QUERY_TIMEOUT_SECONDS;

    // ── Rollback ──────────────────────────────────────────────────────────────

    /** How many blocks to roll back per tick during a rollback. */
    public static final ForgeConfigSpec.IntValue ROLLBACK_BLOCKS_PER_TICK;

    /** Notify the player every N ticks while a rollback is running. */
    public static final ForgeConfigSpec.IntValue ROLLBACK_PROGRESS_INTERVAL;

    // ── Spawn Linking ─────────────────────────────────────────────────────────

    /** Max distance (blocks) between spawn egg interaction and resulting entity join. */
    public static final ForgeConfigSpec.IntValue SPAWN_LINK_RADIUS;

    /** Max time gap (seconds) between spawn egg interaction and resulting entity join. */
    public static final ForgeConfigSpec.IntValue SPAWN_LINK_WINDOW_SECONDS;

    // ── Events ────────────────────────────────────────────────────────────────

    /** Whether to log actions performed by fake players (e.g. ForgeAutoShip). */
    public static final ForgeConfigSpec.BooleanValue TRACK_FAKE_PLAYERS;

    /** Whether to log multi-block placements (like beds/doors). */
    public static final ForgeConfigSpec.BooleanValue TRACK_MULTI_BLOCK_PLACE;

    /** Whether to log block destruction caused by mobs (e.g. Enderman, Wither). */
    public static final ForgeConfigSpec.BooleanValue TRACK_MOB_GRIEFING;

    /** Whether to log block changes caused by pistons. */
    public static final ForgeConfigSpec.BooleanValue TRACK_PISTONS;

    /** Whether to log blocks placed by fluid solidification (e.g. lava + water forming cobblestone). */
    public static final ForgeConfigSpec.BooleanValue TRACK_FLUID_SOLIDIFY;

    /** Whether to log farmland trampled by players or mobs. */
    public static final ForgeConfigSpec.BooleanValue TRACK_FARMLAND_TRAMPLE;

    /** Whether to log blocks placed by dispensers. */
    public static final ForgeConfigSpec.BooleanValue TRACK_DISPENSERS;

    /** Whether to log blocks destroyed by explosions (TNT, creepers, etc). */
    public static final ForgeConfigSpec.BooleanValue TRACK_EXPLOSIONS;

    /** Whether to log container open and close events. */
    public static final ForgeConfigSpec.BooleanValue TRACK_CONTAINERS;

    /** Whether to log item deposits/removals when a container is closed. */
    public static final ForgeConfigSpec.BooleanValue TRACK_CONTAINER_ITEMS;

    /** Whether to log the items inside a container when it is broken (e.g. chest, barrel). Requires {@link #TRACK_CONTAINER_ITEMS}. */
    public static final ForgeConfigSpec.BooleanValue TRACK_CONTAINER_BREAK_ITEMS;

    /** Whether to log when a player kills an entity (mob). */
    public static final ForgeConfigSpec.BooleanValue TRACK_ENTITY_KILLS;

    /** Whether to log when a player dies and what killed them. */
    public static final ForgeConfigSpec.BooleanValue TRACK_PLAYER_DEATHS;

    /** Whether to log when a player drops an item. */
    public static final ForgeConfigSpec.BooleanValue TRACK_ITEM_DROPS;

    /** Whether to log when a player picks up an item. */
    public static final ForgeConfigSpec.BooleanValue TRACK_ITEM_PICKUPS;

    /** Whether to log when a player edits sign text. */
    public static final ForgeConfigSpec.BooleanValue TRACK_SIGN_EDITS;

    /** Whether to log when a player writes or edits a book & quill. */
    public static final ForgeConfigSpec.BooleanValue TRACK_BOOK_EDITS;

    /** Whether to log when a player places or takes a book from a lectern. */
    public static final ForgeConfigSpec.BooleanValue TRACK_LECTERN;

    /** Whether to log mobs spawned by players (spawn eggs) and animals they tame. */
    public static final ForgeConfigSpec.BooleanValue TRACK_ENTITY_SPAWNS;

    /**
     * Blacklist of container class names or registry IDs to skip during item tracking.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> CONTAINER_BLACKLIST_RAW;

    /**
     * Returns the container blacklist from the config, lowercased for case-insensitive matching.
     */
    public static Set<String> getContainerBlacklist() {
        // A new set is built on every call, so edits to the config list show up on the next call.
        // Callers may change the returned set without touching the config.
        Set<String> set = new HashSet<>();
        for (String s : CONTAINER_BLACKLIST_RAW.get()) {
            // Lowercasing here makes matching case-insensitive even when the file holds mixed
            // case. Callers must lowercase the name they look up as well.
            set.add(s.toLowerCase());
        }
        return set;
    }

    static {
        // Every value is defined in this static block so that all final fields are assigned before
        // SPEC is built. The order of push, define and pop sets the TOML layout.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // General
        b.push("general");
        // The key string is the name in the TOML file, so renaming it makes an existing file's
        // value be ignored in favour of the default. 0 means keep forever and 36500 is about 100
        // years; Forge corrects out-of-range values.
        LOG_RETENTION_DAYS = b
                .comment("\nHow many days logs are kept before being deleted. Set to 0 to keep forever.")
                .defineInRange("logRetentionDays", 90, 0, 36500);
        b.pop();

        // Inspect & Search
        b.push("inspect");
        // A page holds between 1 and 50 entries, and the default is 5.
        PAGE_SIZE = b
                .comment("\nNumber of entries shown per page in the /inspect command.")
                .defineInRange("pageSize", 5, 1, 50);
        b.pop();

        b.push("search");
        MAX_SEARCH_RADIUS = b
                .comment("\nMaximum radius allowed for block searches.")
                .defineInRange("maxSearchRadius", 500, 1, 10000);
        // Allowed from 5 to 300 seconds, and the default is 20.
        QUERY_TIMEOUT_SECONDS = b
                .comment("\nMaximum time (in seconds) a query is allowed to run before timing out.")
                .defineInRange("queryTimeoutSeconds", 20, 5, 300);
        b.pop();

        // Rollback
        b.push("rollback");
        // At 20 ticks per second, the default of 20 is 400 blocks per second and the maximum of
        // 1000 is 20000.
        ROLLBACK_BLOCKS_PER_TICK = b
                .comment("\nHow many blocks are rolled back per tick. Higher values are faster but may cause lag.")
                .defineInRange("blocksPerTick", 20, 1, 1000);
        // 20 to 200 ticks is 1 to 10 seconds at 20 ticks per second, so the default of 40 reports
        // every 2 seconds.
        ROLLBACK_PROGRESS_INTERVAL = b
                .comment("\nHow often (in ticks) progress is reported to the player during a rollback.")
                .defineInRange("progressIntervalTicks", 40, 20, 200);
        b.pop();

        // Spawn Linking
        b.push("spawnLinking");
        // The radius and the window below both describe the same spawn-egg link, with defaults of
        // 6 blocks and 3 seconds.
        SPAWN_LINK_RADIUS = b
                .comment("\nMax distance (blocks) between a spawn egg use and a mob spawn to link them.")
                .defineInRange("spawnLinkRadius", 6, 1, 50);
        SPAWN_LINK_WINDOW_SECONDS = b
                .comment("\nMax time (seconds) between a spawn egg use and a mob spawn to link them.")
                .defineInRange("spawnLinkWindowSeconds", 3, 1, 60);
        b.pop();

        // Events
        b.push("events");
        TRACK_FAKE_PLAYERS = b
                .comment("\nLog actions performed by fake players (e.g. from automation mods like ForgeAutoShip).")
                .define("trackFakePlayers", true);
        TRACK_MULTI_BLOCK_PLACE = b
                .comment("\nLog multi-block placements, such as beds or doors placed as two blocks at once.")
                .define("trackMultiBlockPlace", true);
        TRACK_MOB_GRIEFING = b
                .comment("\nLog blocks destroyed by mobs (e.g. Endermen, Withers, Creepers).")
                .define("trackMobGriefing", true);
        // Off by default because, as its own comment says, redstone-heavy servers can produce many
        // entries.
        TRACK_PISTONS = b
                .comment("\nLog blocks destroyed by pistons. Can generate a large number of entries on redstone-heavy servers.")
                .define("trackPistons", false);
        TRACK_FLUID_SOLIDIFY = b
                .comment("\nLog blocks placed by fluid solidification (e.g. lava + water forming cobblestone).")
                .define("trackFluidSolidify", false);
        TRACK_FARMLAND_TRAMPLE = b
                .comment("\nLog farmland trampled by players or mobs.")
                .define("trackFarmlandTrample", true);
        TRACK_DISPENSERS = b
                .comment("\nLog blocks placed by dispensers.")
                .define("trackDispensers", true);
        TRACK_EXPLOSIONS = b
                .comment("\nLog blocks destroyed by explosions (TNT, Creepers, Beds, modded explosives, etc.).")
                .define("trackExplosions", true);
        TRACK_CONTAINERS = b
                .comment("\nLog when players open and close containers (chests, barrels, etc.).")
                .define("trackContainers", true);
        TRACK_CONTAINER_ITEMS = b
                .comment("\nLog item changes inside containers when a player closes them.",
                         "Required for item rollback. Disable if you experience performance issues.")
                .define("trackContainerItems", true);
        // The dependency on trackContainers and trackContainerItems exists only in the comment
        // text. The spec accepts any combination of the three flags.
        TRACK_CONTAINER_BREAK_ITEMS = b
                .comment("\nLog the items inside a container when it is broken, destroyed by a mob, piston, or explosion.",
                         "Requires trackContainers and trackContainerItems to also be enabled.")
                .define("trackContainerBreakItems", true);
        TRACK_ENTITY_KILLS = b
                .comment("\nLog when a player kills an entity (mob).")
                .define("trackEntityKills", true);
        TRACK_PLAYER_DEATHS = b
                .comment("\nLog when a player dies, and what/who killed them.")
                .define("trackPlayerDeaths", true);
        TRACK_ITEM_DROPS = b
                .comment("\nLog when a player drops an item.")
                .define("trackItemDrops", true);
        TRACK_ITEM_PICKUPS = b
                .comment("\nLog when a player picks up an item.")
                .define("trackItemPickups", true);
        TRACK_SIGN_EDITS = b
                .comment("\nLog when a player writes or edits text on a sign.")
                .define("trackSignEdits", true);
        TRACK_BOOK_EDITS = b
                .comment("\nLog when a player writes or edits a book & quill.")
                .define("trackBookEdits", true);
        TRACK_LECTERN = b
                .comment("\nLog when a player places or removes a book from a lectern.")
                .define("trackLectern", true);
        TRACK_ENTITY_SPAWNS = b
                .comment("\nLog mobs spawned via spawn egg and animals tamed by players.")
                .define("trackEntitySpawns", true);
        // The validator accepts only String elements. The default list has a single entry.
        CONTAINER_BLACKLIST_RAW = b
                .comment("\nContainer class names or registry IDs (lowercase) to exclude from item tracking.")
                .defineList("containerBlacklist",
                        List.of("sophisticatedbackpacks"),
                        obj -> obj instanceof String);
        b.pop();

        // This must stay after the last define, because keys defined on the builder after build()
        // are not part of SPEC.
        SPEC = b.build();
    }

    public static void register() {
        // SERVER type, so Forge keeps this file per world rather than in the global config folder.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "ledger-server.toml");
    }
}
