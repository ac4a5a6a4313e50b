package ledger.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ledger.LedgerConfig;
import ledger.core.LedgerManager;
import ledger.core.LogEntry;
import ledger.storage.ILogStorage;
import ledger.util.LedgerNbtUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "ledger", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class InspectCommand {

    private static final Logger LOGGER = LogManager.getLogger("ledger");

    // Config-driven values — read from the config on each call
    private static int PAGE_SIZE()          { return LedgerConfig.PAGE_SIZE.get(); }
    private static int BLOCKS_PER_TICK()    { return LedgerConfig.ROLLBACK_BLOCKS_PER_TICK.get(); }
    private static int PROGRESS_INTERVAL()  { return LedgerConfig.ROLLBACK_PROGRESS_INTERVAL.get(); }
    private static int QUERY_TIMEOUT()      { return LedgerConfig.QUERY_TIMEOUT_SECONDS.get(); }

    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd");
    static { DATE_FORMAT.setLenient(false); }

    private static final Set<UUID> inspectingPlayers = new HashSet<>();
    private static final Map<UUID, List<LogEntry>> playerLogs = new ConcurrentHashMap<>();

    // Last search key per player; a page request with the same filters reuses the cached results
    private static final Map<UUID, String> lastSearchKey = new ConcurrentHashMap<>();

    private static final Map<UUID, PendingRollback> pendingRollbacks = new ConcurrentHashMap<>();
    private static final List<ActiveRollback> activeRollbacks = new ArrayList<>();

    // Stores completed rollback undo data per player until undone or replaced by the next rollback
    private static final Map<UUID, UndoBundle> pendingUndo = new HashMap<>();
    private static final List<UndoBundle> activeUndos = new ArrayList<>();

    // Active async queries per player — cancellable with /ledger cancel
    private static final Map<UUID, CompletableFuture<?>> activeQueries = new ConcurrentHashMap<>();

    private static class PendingRollback {
        String targetPlayer; long fromTime; long toTime;
        String description; List<LogEntry> preview; ServerLevel world;
        PendingRollback(String targetPlayer, long fromTime, long toTime, String description, List<LogEntry> preview, ServerLevel world) {
            this.targetPlayer = targetPlayer; this.fromTime = fromTime; this.toTime = toTime;
            this.description = description; this.preview = preview; this.world = world;
        }
    }

    // Undo data for a single reverted action
    private static class UndoAction {
        BlockPos pos;
        boolean isBlock;
        // For block restores — captured BEFORE any mutation
        net.minecraft.world.level.block.state.BlockState prevBlockState;
        net.minecraft.nbt.CompoundTag prevBeNbt;
        // For container restores — captured BEFORE any mutation
        int slot;
        net.minecraft.world.item.ItemStack prevItem;

        static UndoAction block(BlockPos pos, net.minecraft.world.level.block.state.BlockState prevState, net.minecraft.nbt.CompoundTag prevBeNbt) {
            UndoAction a = new UndoAction();
            a.pos = pos; a.isBlock = true; a.prevBlockState = prevState; a.prevBeNbt = prevBeNbt;
            return a;
        }
        static UndoAction container(BlockPos pos, int slot, net.minecraft.world.item.ItemStack prevItem) {
            UndoAction a = new UndoAction();
            a.pos = pos; a.isBlock = false; a.slot = slot; a.prevItem = prevItem;
            return a;
        }
    }

    // Completed rollback undo bundle
    private static class UndoBundle {
        UUID initiatorId;
        Queue<UndoAction> queue;
        ServerLevel world;
        int total; int reverted; int failed; int ticksSinceProgress;

        UndoBundle(UUID id, List<UndoAction> actions, ServerLevel world) {
            this.initiatorId = id;
            this.world = world;
            this.queue = new LinkedList<>(actions);
            this.total = actions.size();
        }
        boolean isEmpty() { return queue.isEmpty(); }
        int processed() { return reverted + failed; }
        int remaining() { return queue.size(); }
        int percent() { return total == 0 ? 100 : (int)((double) processed() / total * 100); }
        String progressBar() {
            int filled = percent() / 5;
            StringBuilder bar = new StringBuilder("§8[");
            for (int i = 0; i < 20; i++) bar.append(i < filled ? "§a█" : "§8░");
            bar.append("§8] §f").append(percent()).append("§7%");
            return bar.toString();
        }
    }

    private static class ActiveRollback {
        UUID initiatorId;
        Queue<LogEntry> blockQueue;    // BLOCK_BREAK, BLOCK_PLACE, EXPLOSION
        Queue<LogEntry> itemQueue;     // CONTAINER_TRANSACTION
        List<UndoAction> undoActions = new ArrayList<>(); // populated during processing
        int total; int reverted; int failed; int ticksSinceProgress;
        ServerLevel world; // cached at construction

        ActiveRollback(UUID id, List<LogEntry> logs, ServerLevel world) {
            this.initiatorId = id;
            this.world = world;
            this.blockQueue = new LinkedList<>();
            this.itemQueue = new LinkedList<>();
            for (LogEntry log : logs) {
                if (log.getActionType() == LogEntry.ActionType.CONTAINER_TRANSACTION) {
                    itemQueue.add(log);
                } else {
                    blockQueue.add(log);
                }
            }
            this.total = logs.size();
        }

        // Returns next entry — prioritizes block actions over item actions
        LogEntry poll() {
            if (!blockQueue.isEmpty()) return blockQueue.poll();
            return itemQueue.poll();
        }

        boolean isEmpty() { return blockQueue.isEmpty() && itemQueue.isEmpty(); }
        int processed() { return reverted + failed; }
        int remaining() { return blockQueue.size() + itemQueue.size(); }
        int percent() { return total == 0 ? 100 : (int)((double) processed() / total * 100); }
        String progressBar() {
            int filled = percent() / 5;
            StringBuilder bar = new StringBuilder("§8[");
            for (int i = 0; i < 20; i++) bar.append(i < filled ? "§a█" : "§8░");
            bar.append("§8] §f").append(percent()).append("§7%");
            return bar.toString();
        }
    }

    private static class ParsedFilters {
        LogEntry.ActionType action = null;
        long fromTime = -1L; long toTime = -1L;
        String fromLabel = null; String toLabel = null;
        String targetPlayerName = null;
        String itemFilter = null;
        String blockFilter = null;
        String entityFilter = null;
        int page = 1;
        String parseError = null; // non-null = bad token, show error instead of executing
    }

    // ── Item/BlockEntity NBT helpers ──────────────────────────────────────────

    private static ItemStack parseItemFromLog(String extraData) {
        if (extraData == null) return ItemStack.f_41583_;
        try {
            int pipe = extraData.indexOf('|');
            if (pipe == -1) return ItemStack.f_41583_;
            String nbtStr = extraData.substring(pipe + 1);
            CompoundTag tag = TagParser.m_129359_(nbtStr);
            return LedgerNbtUtil.stackFromNbt(tag);
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
    }

    private static boolean isAddedAction(String extraData) {
        return extraData != null && extraData.startsWith("ADDED|");
    }

    // Extract the BE NBT snapshot from a log's extraData field.
    // The snapshot follows a "|BE:" marker, or the field starts with "BE:".
    // Returns the raw NBT string (without the prefix), or null if not present.
    private static String extractBeNbt(String extraData) {
        if (extraData == null) return null;
        int beIdx = extraData.indexOf("|BE:");
        return beIdx == -1 ? (extraData.startsWith("BE:") ? extraData.substring(3) : null)
                           : extraData.substring(beIdx + 4);
    }

    // Restore NBT onto the BlockEntity that exists after setBlock (chests, furnaces, etc.).
    // Pass the extraData from the LogEntry and the world/pos after setting the block.
    private static void restoreBlockEntityNbt(ServerLevel world, BlockPos pos, String extraData) {
        String beNbtStr = extractBeNbt(extraData);
        if (beNbtStr == null || beNbtStr.isBlank()) return;
        try {
            net.minecraft.nbt.CompoundTag nbt = TagParser.m_129359_(beNbtStr);
            if (nbt.m_128456_()) return;
            net.minecraft.world.level.block.entity.BlockEntity be = world.m_7702_(pos);
            if (be == null) {
                // setBlock should have created it — if not, nothing to do
                LOGGER.warn("restoreBlockEntityNbt: no BlockEntity at {} after setBlock", pos);
                return;
            }
            // Update position baked in (so it reflects the correct pos)
            nbt.m_128405_("x", pos.m_123341_());
            nbt.m_128405_("y", pos.m_123342_());
            nbt.m_128405_("z", pos.m_123343_());
            LedgerNbtUtil.loadBlockEntity(be, nbt);
            be.m_6596_();
            world.m_7260_(pos, be.m_58900_(), be.m_58900_(), 3);
        } catch (Exception e) {
            LOGGER.error("restoreBlockEntityNbt failed at {}: {}", pos, e.getMessage());
        }
    }

    // ── Events ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        tick();
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!inspectingPlayers.contains(player.m_20148_())) return;
        // Only handle on the server side
        if (event.getLevel().m_5776_()) return;
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        if (!LedgerManager.getInstance().isReady()) { player.m_213846_(Component.m_237113_("§cLedger not ready!")); return; }
        ILogStorage storage = LedgerManager.getInstance().getStorage();
        if (storage == null) { player.m_213846_(Component.m_237113_("§cStorage unavailable!")); return; }

        BlockPos pos = event.getPos();
        String worldName = event.getLevel().m_46472_().m_135782_().toString();

        // Get current block contents/sign text as live fallback — if no logs exist yet
        // this still shows what's in the block right now
        ItemStack currentContent = ItemStack.f_41583_;
        net.minecraft.world.level.block.entity.BlockEntity be = event.getLevel().m_7702_(pos);
        if (be instanceof net.minecraft.world.Container container && container.m_6643_() > 0) {
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack s = container.m_8020_(i);
                if (!s.m_41619_()) { currentContent = s.m_41777_(); break; }
            }
        }
        final ItemStack finalCurrentContent = currentContent;
        final List<String> finalCurrentSignText = currentSignLines(be);

        // Run the query off the server thread
        CompletableFuture<List<LogEntry>> base = CompletableFuture
                .supplyAsync(() -> storage.queryPosition(pos, worldName, 100))
                .orTimeout(QUERY_TIMEOUT(), TimeUnit.SECONDS);
        trackQuery(player.m_20148_(), base);
        base.thenAccept(logs -> {
            if (logs.isEmpty()) {
                // No history — show live content instead of "no logs"
                if (!finalCurrentContent.m_41619_()) {
                    player.m_213846_(Component.m_237113_("§7No logged history for this block, but it currently holds:"));
                    MutableComponent line = Component.m_237113_("§8[§7now§8] §b" + finalCurrentContent.m_41613_() + "x "
                            + finalCurrentContent.m_41786_().getString());
                    if (finalCurrentContent.m_150930_(Items.f_42614_) || finalCurrentContent.m_150930_(Items.f_42615_))
                        line = line.m_6881_().m_7220_(hoverButton("View", extractBookLines(finalCurrentContent)));
                    player.m_213846_(line); return;
                }
                if (!finalCurrentSignText.isEmpty()) {
                    player.m_213846_(Component.m_237113_("§7No logged history for this sign, but it currently reads:"));
                    for (String l : finalCurrentSignText) player.m_213846_(Component.m_237113_("§8[§7now§8] §b" + l));
                    return;
                }
                player.m_213846_(Component.m_237113_(String.format("§7No logs found for this block §8(§7%d,%d,%d §8in §7%s§8)",
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), worldName)));
                return;
            }
            playerLogs.put(player.m_20148_(), logs);
            lastSearchKey.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            player.m_213846_(Component.m_237113_("§6Ledger §8» §7Block §f" + pos.m_123341_() + "§7, §f"
                    + pos.m_123342_() + "§7, §f" + pos.m_123343_() + " §8| §7" + logs.size() + " logs"));
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            sendPage(player, logs, 1, "/ledger page");
        }).exceptionally(ex -> { handleQueryError(player, ex); return null; });
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        if (!inspectingPlayers.contains(player.m_20148_())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (!inspectingPlayers.contains(player.m_20148_())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;
        if (!inspectingPlayers.contains(player.m_20148_())) return;
        event.setCanceled(true);
    }

    // ── Query tracking (/ledger cancel) ──────────────────────────────────────

    private static void trackQuery(UUID uuid, CompletableFuture<?> future) {
        activeQueries.put(uuid, future);
        future.whenComplete((r, ex) -> activeQueries.remove(uuid, future));
    }

    // Handle both CancellationException (/ledger cancel) and TimeoutException
    private static void handleQueryError(Player player, Throwable ex) {
        Throwable cause = ex instanceof CompletionException ? ex.getCause() : ex;
        if (cause instanceof java.util.concurrent.CancellationException) {
            player.m_213846_(Component.m_237113_("§7Query cancelled"));
        } else if (cause instanceof java.util.concurrent.TimeoutException) {
            player.m_213846_(Component.m_237113_("§cQuery timed out after " + QUERY_TIMEOUT() + "s"));
        } else {
            LOGGER.error("Error during query", ex);
            String msg = cause != null && cause.getMessage() != null ? cause.getMessage() : "unknown error";
            player.m_213846_(Component.m_237113_("§cError while fetching logs: §f" + msg));
        }
    }

    private static int cancelQuery(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) return 0;
        CompletableFuture<?> future = activeQueries.remove(player.m_20148_());
        if (future != null && !future.isDone()) {
            future.cancel(true);
            ctx.getSource().m_288197_(() -> Component.m_237113_("§7Query §ccancelled"), false);
            return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("§cNo active query to cancel"));
        return 0;
    }

    private static void tick() {
        if (!activeRollbacks.isEmpty()) tickRollbacks();
        if (!activeUndos.isEmpty()) tickUndos();
    }

    private static void tickRollbacks() {
        Iterator<ActiveRollback> it = activeRollbacks.iterator();
        while (it.hasNext()) {
            ActiveRollback rb = it.next();
            int done = 0;
            while (!rb.isEmpty() && done < BLOCKS_PER_TICK()) {
                LogEntry entry = rb.poll();
                if (entry == null) break;
                try {
                    BlockPos pos = entry.getPos();
                    if (pos == null) { rb.failed++; done++; continue; }

                    if (entry.getActionType() == LogEntry.ActionType.BLOCK_BREAK ||
                        entry.getActionType() == LogEntry.ActionType.EXPLOSION) {
                        BlockState state = parseBlockState(entry.getBlockState());
                        if (state != null) {
                            // Capture current state (before restore) for undo
                            net.minecraft.world.level.block.state.BlockState prevState = rb.world.m_8055_(pos);
                            net.minecraft.world.level.block.entity.BlockEntity prevBe = rb.world.m_7702_(pos);
                            net.minecraft.nbt.CompoundTag prevBeNbt = prevBe != null ? LedgerNbtUtil.saveBlockEntity(prevBe) : null;
                            rb.undoActions.add(UndoAction.block(pos, prevState, prevBeNbt));

                            rb.world.m_7731_(pos, state, 3);
                            // Restore container/sign contents from the logged extra_data
                            restoreBlockEntityNbt(rb.world, pos, entry.getExtraData());
                            rb.reverted++;
                        } else {
                            LOGGER.error("Rollback: parseBlockState returned null for '{}' at {}", entry.getBlockState(), pos);
                            rb.failed++;
                        }

                    } else if (entry.getActionType() == LogEntry.ActionType.BLOCK_PLACE) {
                        // Capture current state for undo
                        net.minecraft.world.level.block.state.BlockState prevState = rb.world.m_8055_(pos);
                        net.minecraft.world.level.block.entity.BlockEntity prevBe = rb.world.m_7702_(pos);
                        net.minecraft.nbt.CompoundTag prevBeNbt = prevBe != null ? LedgerNbtUtil.saveBlockEntity(prevBe) : null;
                        rb.undoActions.add(UndoAction.block(pos, prevState, prevBeNbt));

                        rb.world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        rb.reverted++;

                    } else if (entry.getActionType() == LogEntry.ActionType.CONTAINER_TRANSACTION) {
                        if (!LedgerConfig.TRACK_CONTAINERS.get() || !LedgerConfig.TRACK_CONTAINER_ITEMS.get()) { rb.failed++; done++; continue; }
                        String extra = entry.getExtraData();
                        if (extra == null || !extra.contains("|")) { rb.failed++; done++; continue; }

                        // Parse slot from blockState field (stored as "Slot N")
                        int targetSlot = -1;
                        try {
                            String slotStr = entry.getBlockState();
                            if (slotStr != null && slotStr.startsWith("Slot "))
                                targetSlot = Integer.parseInt(slotStr.substring(5).trim());
                        } catch (NumberFormatException ignored) {}

                        ItemStack item = parseItemFromLog(extra);
                        if (item.m_41619_()) { rb.failed++; done++; continue; }

                        BlockEntity be = rb.world.m_7702_(pos);
                        if (!(be instanceof Container container)) { rb.failed++; done++; continue; }

                        boolean wasAdded = isAddedAction(extra);
                        if (wasAdded) {
                            // Item was added — take it back out of the logged slot.
                            // Validate the slot still holds the expected item type; fall back to scan if mismatch.
                            int foundSlot = -1;
                            if (targetSlot >= 0 && targetSlot < container.m_6643_()) {
                                if (ItemStack.m_41728_(container.m_8020_(targetSlot), item))
                                    foundSlot = targetSlot;
                            }
                            if (foundSlot == -1) {
                                for (int i = 0; i < container.m_6643_(); i++) {
                                    if (ItemStack.m_41728_(container.m_8020_(i), item)) { foundSlot = i; break; }
                                }
                            }
                            if (foundSlot != -1) {
                                ItemStack inSlot = container.m_8020_(foundSlot);
                                net.minecraft.world.item.ItemStack prevItem = inSlot.m_41777_();
                                ItemStack newStack = inSlot.m_41777_();
                                newStack.m_41774_(Math.min(item.m_41613_(), inSlot.m_41613_()));
                                container.m_6836_(foundSlot, newStack);
                                rb.undoActions.add(UndoAction.container(pos, foundSlot, prevItem));
                                rb.reverted++;
                            } else { rb.failed++; }
                        } else {
                            // Item was removed — use slot index from logs to put item back in exact original slot.
                            // If the slot is now occupied, fall back to first empty slot.
                            int foundSlot = -1;
                            if (targetSlot >= 0 && targetSlot < container.m_6643_() && container.m_8020_(targetSlot).m_41619_()) {
                                foundSlot = targetSlot;
                            } else {
                                for (int i = 0; i < container.m_6643_(); i++)
                                    if (container.m_8020_(i).m_41619_()) { foundSlot = i; break; }
                            }
                            if (foundSlot != -1) {
                                net.minecraft.world.item.ItemStack prevItem = container.m_8020_(foundSlot).m_41777_();
                                container.m_6836_(foundSlot, item.m_41777_());
                                rb.undoActions.add(UndoAction.container(pos, foundSlot, prevItem));
                                rb.reverted++;
                            } else { rb.failed++; }
                        }
                        container.m_6596_();
                    }
                } catch (Exception e) { LOGGER.error("Rollback exception at {}: {}", entry.getPos(), e.getMessage()); rb.failed++; }
                done++;
            }

            rb.ticksSinceProgress++;
            if (rb.ticksSinceProgress >= PROGRESS_INTERVAL()) {
                rb.ticksSinceProgress = 0;
                Player p = getPlayerById(rb.initiatorId);
                if (p != null) p.m_213846_(Component.m_237113_("§6Rollback §8» " + rb.progressBar() +
                        " §8(§7" + rb.processed() + "§8/§7" + rb.total + "§8)"));
            }

            if (rb.isEmpty()) {
                Player p = getPlayerById(rb.initiatorId);
                if (p != null) {
                    p.m_213846_(Component.m_237113_("§8§m                                                  "));
                    p.m_213846_(Component.m_237113_("§6Ledger §8» §aRollback complete! §7Reverted §f" + rb.reverted +
                            " §7actions" + (rb.failed > 0 ? " §8(§c" + rb.failed + " §7failed§8)" : "")));
                    p.m_213846_(Component.m_237113_("§7Use §f/ledger rollback undo §7to revert this rollback"));
                    p.m_213846_(Component.m_237113_("§8§m                                                  "));
                }
                // Transfer undo data to pendingUndo, newest first, so each spot ends as it was before the rollback
                Collections.reverse(rb.undoActions);
                pendingUndo.put(rb.initiatorId, new UndoBundle(rb.initiatorId, rb.undoActions, rb.world));
                it.remove();
            }
        }
    }

    private static void tickUndos() {
        Iterator<UndoBundle> it = activeUndos.iterator();
        while (it.hasNext()) {
            UndoBundle ub = it.next();
            int done = 0;
            while (!ub.isEmpty() && done < BLOCKS_PER_TICK()) {
                UndoAction action = ub.queue.poll();
                if (action == null) break;
                try {
                    if (action.isBlock) {
                        ub.world.m_7731_(action.pos, action.prevBlockState, 3);
                        if (action.prevBeNbt != null && !action.prevBeNbt.m_128456_()) {
                            net.minecraft.world.level.block.entity.BlockEntity be = ub.world.m_7702_(action.pos);
                            if (be != null) {
                                LedgerNbtUtil.loadBlockEntity(be, action.prevBeNbt);
                                be.m_6596_();
                                ub.world.m_7260_(action.pos, be.m_58900_(), be.m_58900_(), 3);
                            }
                        }
                        ub.reverted++;
                    } else {
                        BlockEntity be = ub.world.m_7702_(action.pos);
                        if (be instanceof Container container && action.slot >= 0 && action.slot < container.m_6643_()) {
                            container.m_6836_(action.slot, action.prevItem);
                            container.m_6596_();
                            ub.reverted++;
                        } else { ub.failed++; }
                    }
                } catch (Exception e) {
                    LOGGER.error("Undo exception at {}: {}", action.pos, e.getMessage());
                    ub.failed++;
                }
                done++;
            }

            ub.ticksSinceProgress++;
            if (ub.ticksSinceProgress >= PROGRESS_INTERVAL()) {
                ub.ticksSinceProgress = 0;
                Player p = getPlayerById(ub.initiatorId);
                if (p != null) p.m_213846_(Component.m_237113_("§6Undo §8» " + ub.progressBar() +
                        " §8(§7" + ub.processed() + "§8/§7" + ub.total + "§8)"));
            }

            if (ub.isEmpty()) {
                Player p = getPlayerById(ub.initiatorId);
                if (p != null) {
                    p.m_213846_(Component.m_237113_("§8§m                                                  "));
                    p.m_213846_(Component.m_237113_("§6Ledger §8» §aUndo complete! §7Restored §f" + ub.reverted +
                            " §7actions" + (ub.failed > 0 ? " §8(§c" + ub.failed + " §7failed§8)" : "")));
                    p.m_213846_(Component.m_237113_("§8§m                                                  "));
                }
                it.remove();
            }
        }
    }

    private static Player getPlayerById(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(id);
    }

    // ── Name resolution ───────────────────────────────────────────────────────

    // Look up the current name for a logged UUID in the server's profile cache
    private static String resolveActualName(String uuidString) {
        if (uuidString == null) return null;
        java.util.UUID uuid;
        try {
            uuid = java.util.UUID.fromString(uuidString);
        } catch (IllegalArgumentException e) { return null; }
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv == null) return null;
        GameProfileCache cache = srv.m_129927_();
        if (cache == null) return null;
        try {
            return cache.m_11002_(uuid).map(GameProfile::getName).orElse(null);
        } catch (Exception e) { return null; }
    }

    private static MutableComponent nameComponent(LogEntry log) {
        String displayName = log.getPlayerName() != null ? log.getPlayerName() : "Environment";
        String actualName = resolveActualName(log.getPlayerUuid());
        if (actualName != null && !actualName.equalsIgnoreCase(displayName)) {
            // Logged name differs from the current name — append the current name, with the UUID on hover
            MutableComponent actual = Component.m_237113_(" §8(§7" + actualName + "§8)")
                    .m_130938_(s -> s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            Component.m_237113_("§7UUID: §f" + log.getPlayerUuid()))));
            return Component.m_237113_(displayName).m_6881_().m_7220_(actual);
        }
        return Component.m_237113_(displayName);
    }

    // ── Commands ──────────────────────────────────────────────────────────────

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("ledger").requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("inspect").executes(InspectCommand::toggleInspect))
                .then(Commands.m_82127_("cancel").executes(InspectCommand::cancelQuery))
                .then(Commands.m_82127_("lookup")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 10000))
                                .executes(InspectCommand::lookup)
                                .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                                        .suggests(ledger.commands.LedgerSuggestions::suggestArgs)
                                        .executes(InspectCommand::lookup))))
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(ledger.commands.LedgerSuggestions::suggestPlayerNames)
                                .executes(InspectCommand::searchPlayer)
                                .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                                        .suggests(ledger.commands.LedgerSuggestions::suggestArgs)
                                        .executes(InspectCommand::searchPlayer))))
                .then(Commands.m_82127_("page")
                        .then(Commands.m_82129_("num", IntegerArgumentType.integer(1))
                                .executes(InspectCommand::goToPage)))
                .then(Commands.m_82127_("rollback")
                        .then(Commands.m_82127_("confirm").executes(InspectCommand::confirmRollback))
                        .then(Commands.m_82127_("cancel").executes(InspectCommand::cancelRollback))
                        .then(Commands.m_82127_("status").executes(InspectCommand::rollbackStatus))
                        .then(Commands.m_82127_("undo").executes(InspectCommand::undoRollback))
                        .then(Commands.m_82127_("from")
                                .then(Commands.m_82129_("fromDate", StringArgumentType.word())
                                        .suggests(ledger.commands.LedgerSuggestions::suggestTimeInputs)
                                        .executes(ctx -> prepareRollback(ctx, null))
                                        .then(Commands.m_82127_("to")
                                                .then(Commands.m_82129_("toDate", StringArgumentType.word())
                                                        .suggests(ledger.commands.LedgerSuggestions::suggestTimeInputs)
                                                        .executes(ctx -> prepareRollback(ctx, null))
                                                        .then(Commands.m_82127_("radius")
                                                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                                                        .executes(ctx -> prepareRollback(ctx, null))))))
                                        .then(Commands.m_82127_("radius")
                                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> prepareRollback(ctx, null))))))
                        .then(Commands.m_82129_("rollbackPlayer", StringArgumentType.word())
                                .suggests(ledger.commands.LedgerSuggestions::suggestPlayerNames)
                                .then(Commands.m_82127_("from")
                                        .then(Commands.m_82129_("fromDate", StringArgumentType.word())
                                                .suggests(ledger.commands.LedgerSuggestions::suggestTimeInputs)
                                                .executes(ctx -> prepareRollback(ctx, StringArgumentType.getString(ctx, "rollbackPlayer")))
                                                .then(Commands.m_82127_("to")
                                                        .then(Commands.m_82129_("toDate", StringArgumentType.word())
                                                                .suggests(ledger.commands.LedgerSuggestions::suggestTimeInputs)
                                                                .executes(ctx -> prepareRollback(ctx, StringArgumentType.getString(ctx, "rollbackPlayer")))
                                                                .then(Commands.m_82127_("radius")
                                                                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                                                                .executes(ctx -> prepareRollback(ctx, StringArgumentType.getString(ctx, "rollbackPlayer")))))))
                                                .then(Commands.m_82127_("radius")
                                                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1))
                                                                .executes(ctx -> prepareRollback(ctx, StringArgumentType.getString(ctx, "rollbackPlayer"))))))))));
    }

    private static int toggleInspect(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) { ctx.getSource().m_81352_(Component.m_237113_("§cPlayers only")); return 0; }
        if (!LedgerManager.getInstance().isReady()) { ctx.getSource().m_81352_(Component.m_237113_("§cLedger not ready!")); return 0; }
        UUID id = player.m_20148_();
        if (inspectingPlayers.contains(id)) {
            inspectingPlayers.remove(id);
            ctx.getSource().m_288197_(() -> Component.m_237113_("§7Inspect mode §cdisabled"), false);
        } else {
            inspectingPlayers.add(id);
            ctx.getSource().m_288197_(() -> Component.m_237113_("§7Inspect mode §aenabled §8- §7Right-click blocks to see history"), false);
        }
        return 1;
    }

    private static int lookup(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) { ctx.getSource().m_81352_(Component.m_237113_("§cPlayers only")); return 0; }
        if (!LedgerManager.getInstance().isReady()) { ctx.getSource().m_81352_(Component.m_237113_("§cLedger not ready!")); return 0; }
        ILogStorage storage = LedgerManager.getInstance().getStorage();
        if (storage == null) { ctx.getSource().m_81352_(Component.m_237113_("§cStorage unavailable!")); return 0; }
        int radius = Math.min(IntegerArgumentType.getInteger(ctx, "radius"),
                LedgerConfig.MAX_SEARCH_RADIUS.get());

        // Optional "args" greedy string — page number handled directly by parseArgs as bare int
        String argsStr = "";
        try { argsStr = StringArgumentType.getString(ctx, "args"); } catch (IllegalArgumentException ignored) {}

        ParsedFilters f = parseArgs(argsStr);
        if (f.parseError != null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c" + f.parseError));
            return 0;
        }

        // A filtered search (player, date, action) gets a larger query limit than an unfiltered radius scan
        boolean hasFilters = f.action != null || f.targetPlayerName != null || f.fromTime != -1 || f.toTime != -1
                || f.itemFilter != null || f.blockFilter != null || f.entityFilter != null;
        int queryLimit = hasFilters ? 2000 : 500;

        // Key includes every filter so changing any of them re-queries
        String baseKey = "lookup:" + radius + ":" + (f.action != null ? f.action.name() : "all")
                + ":" + (f.targetPlayerName != null ? f.targetPlayerName.toLowerCase() : "all")
                + ":" + f.fromTime + ":" + f.toTime + ":" + f.itemFilter + ":" + f.blockFilter + ":" + f.entityFilter;
        boolean sameSearch = f.page != 1 && baseKey.equals(lastSearchKey.get(player.m_20148_()));

        if (sameSearch) {
            List<LogEntry> logs = playerLogs.getOrDefault(player.m_20148_(), new ArrayList<>());
            if (logs.isEmpty()) { ctx.getSource().m_288197_(() -> Component.m_237113_("§7No logs found in radius §f" + radius + buildFilterLabel(f)), false); return 0; }
            int totalPages = (int) Math.ceil((double) logs.size() / PAGE_SIZE());
            int page = Math.min(f.page, totalPages);
            String baseCmd = buildLookupBaseCmd(radius, f);
            sendPage(player, logs, page, baseCmd);
            return 1;
        }

        final String worldName = player.m_9236_().m_46472_().m_135782_().toString();
        final BlockPos playerPos = player.m_20183_();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7Searching radius §f" + radius + "§7... §8(/ledger cancel to abort)"), false);
        long t = System.currentTimeMillis();
        // Run the query off the server thread
        CompletableFuture<List<LogEntry>> base = CompletableFuture
                .supplyAsync(() -> storage.queryRadius(playerPos, worldName, radius, queryLimit))
                .orTimeout(QUERY_TIMEOUT(), TimeUnit.SECONDS);
        trackQuery(player.m_20148_(), base);
        base.thenAccept(all -> {
            long ms = System.currentTimeMillis() - t;
            List<LogEntry> filtered = new ArrayList<>();
            for (LogEntry log : all) {
                if (f.action != null && log.getActionType() != f.action) continue;
                if (f.targetPlayerName != null && (log.getPlayerName() == null || !log.getPlayerName().equalsIgnoreCase(f.targetPlayerName))) continue;
                if (f.fromTime != -1 && log.getTimestamp() < f.fromTime) continue;
                if (f.toTime != -1 && log.getTimestamp() > f.toTime) continue;
                if (!matchesItemBlockEntity(log, f)) continue;
                filtered.add(log);
            }
            playerLogs.put(player.m_20148_(), filtered);
            lastSearchKey.put(player.m_20148_(), baseKey);
            if (filtered.isEmpty()) { player.m_213846_(Component.m_237113_("§7No logs found in radius §f" + radius + buildFilterLabel(f))); return; }
            int totalPages = (int) Math.ceil((double) filtered.size() / PAGE_SIZE());
            int page = Math.min(f.page, totalPages);
            int total = filtered.size();
            String baseCmd = buildLookupBaseCmd(radius, f);
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            player.m_213846_(Component.m_237113_(String.format(
                    "§6Ledger §8» §7Found §f%d §7logs in radius §f%d%s §8(§7%dms§8)",
                    total, radius, buildFilterLabel(f), ms)));
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            sendPage(player, filtered, page, baseCmd);
        }).exceptionally(ex -> { handleQueryError(player, ex); return null; });
        return 1;
    }

    private static int searchPlayer(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) { ctx.getSource().m_81352_(Component.m_237113_("§cPlayers only")); return 0; }
        if (!LedgerManager.getInstance().isReady()) { ctx.getSource().m_81352_(Component.m_237113_("§cLedger not ready!")); return 0; }
        ILogStorage storage = LedgerManager.getInstance().getStorage();
        if (storage == null) { ctx.getSource().m_81352_(Component.m_237113_("§cStorage unavailable!")); return 0; }

        String targetName = StringArgumentType.getString(ctx, "name");

        // Optional "args" greedy string — type-aware, unambiguous
        String argsStr = "";
        try { argsStr = StringArgumentType.getString(ctx, "args"); } catch (IllegalArgumentException ignored) {}

        ParsedFilters f = parseArgs(argsStr);
        if (f.parseError != null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c" + f.parseError));
            return 0;
        }

        String baseKey = targetName + ":" + (f.action != null ? f.action.name() : "all")
                + ":" + f.fromTime + ":" + f.toTime + ":" + f.itemFilter + ":" + f.blockFilter + ":" + f.entityFilter;
        boolean sameSearch = f.page != 1 && baseKey.equals(lastSearchKey.get(player.m_20148_()));

        if (sameSearch) {
            List<LogEntry> logs = playerLogs.getOrDefault(player.m_20148_(), new ArrayList<>());
            if (logs.isEmpty()) { ctx.getSource().m_288197_(() -> Component.m_237113_("§7No logs found for §f" + targetName + buildFilterLabel(f)), false); return 0; }
            int totalPages = (int) Math.ceil((double) logs.size() / PAGE_SIZE());
            int page = Math.min(f.page, totalPages);
            String baseCmd = buildBaseCmd(targetName, f);
            sendPage(player, logs, page, baseCmd);
            return 1;
        }

        ctx.getSource().m_288197_(() -> Component.m_237113_("§7Searching§7... §8(/ledger cancel to abort)"), false);
        CompletableFuture<List<LogEntry>> base = CompletableFuture
                .supplyAsync(() -> storage.queryPlayerByName(targetName, 2000))
                .orTimeout(QUERY_TIMEOUT(), TimeUnit.SECONDS);
        trackQuery(player.m_20148_(), base);
        base.thenAccept(all -> {
            List<LogEntry> filtered = new ArrayList<>();
            for (LogEntry l : all) {
                if (l.getPlayerName() == null || !l.getPlayerName().equalsIgnoreCase(targetName)) continue;
                if (f.action != null && l.getActionType() != f.action) continue;
                if (f.fromTime != -1 && l.getTimestamp() < f.fromTime) continue;
                if (f.toTime != -1 && l.getTimestamp() > f.toTime) continue;
                if (!matchesItemBlockEntity(l, f)) continue;
                filtered.add(l);
            }
            playerLogs.put(player.m_20148_(), filtered);
            lastSearchKey.put(player.m_20148_(), baseKey);
            if (filtered.isEmpty()) { player.m_213846_(Component.m_237113_("§7No logs found for §f" + targetName + buildFilterLabel(f))); return; }
            int totalPages = (int) Math.ceil((double) filtered.size() / PAGE_SIZE());
            int page = Math.min(f.page, totalPages);
            int total = filtered.size();
            String baseCmd = buildBaseCmd(targetName, f);
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            player.m_213846_(Component.m_237113_("§6Ledger §8» §7History for §f" + targetName + buildFilterLabel(f) + " §8| §7" + total + " logs"));
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            sendPage(player, filtered, page, baseCmd);
        }).exceptionally(ex -> { handleQueryError(player, ex); return null; });
        return 1;
    }

    // ── Rollback ──────────────────────────────────────────────────────────────

    private static int prepareRollback(CommandContext<CommandSourceStack> ctx, String targetPlayer) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) { ctx.getSource().m_81352_(Component.m_237113_("§cPlayers only")); return 0; }
        if (!LedgerManager.getInstance().isReady()) { ctx.getSource().m_81352_(Component.m_237113_("§cLedger not ready!")); return 0; }
        ILogStorage storage = LedgerManager.getInstance().getStorage();
        if (storage == null) { ctx.getSource().m_81352_(Component.m_237113_("§cStorage unavailable!")); return 0; }

        String fromDateStr;
        try {
            fromDateStr = StringArgumentType.getString(ctx, "fromDate");
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cUsage: /ledger rollback from <date|time>"));
            return 0;
        }

        long fromTime = parseTimeInput(fromDateStr);
        if (fromTime == -1) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid time: §f" + fromDateStr + " §c— use yyyy-MM-dd or e.g. §f30s§c, §f5m§c, §f2h§c, §f1d"));
            return 0;
        }

        long toTime = System.currentTimeMillis(); String toDateStr = null;
        try {
            toDateStr = StringArgumentType.getString(ctx, "toDate");
            long parsed = parseToTimeInput(toDateStr);
            if (parsed == -1) { ctx.getSource().m_81352_(Component.m_237113_("§cInvalid to time: §f" + toDateStr)); return 0; }
            toTime = parsed;
        } catch (IllegalArgumentException ignored) {}

        final long tt = toTime;
        final String finalToDateStr = toDateStr;
        final boolean cfgTrackContainers = LedgerConfig.TRACK_CONTAINERS.get();
        final boolean cfgTrackContainerItems = LedgerConfig.TRACK_CONTAINER_ITEMS.get();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7Scanning logs... §8(this may take a moment, /ledger cancel to abort)"), false);

        int rollbackRadius;
        try { rollbackRadius = IntegerArgumentType.getInteger(ctx, "radius"); } catch (IllegalArgumentException ignored) { rollbackRadius = -1; }

        final int finalRadius = rollbackRadius;
        final BlockPos playerPos = player.m_20183_();
        final String rollbackWorldName = player.m_9236_().m_46472_().m_135782_().toString();
        final ServerLevel rollbackWorld = (ServerLevel) player.m_9236_();
        final AtomicReference<CompletableFuture<?>> scanRef = new AtomicReference<>();

        // Rollback uses a large limit (500k) to cover full time ranges.
        // The getTimestamp() filter ensures only logs within the requested window are applied.
        final CompletableFuture<Void> scan = CompletableFuture.runAsync(() -> {
            List<LogEntry> all = storage.queryTimeRange(fromTime, tt, 500_000);
            List<LogEntry> toRollback = new ArrayList<>();
            for (LogEntry log : all) {
                // Enforce time window — never apply logs outside the requested range
                if (log.getTimestamp() < fromTime || log.getTimestamp() > tt) continue;
                if (!rollbackWorldName.equals(log.getWorld())) continue;
                if (log.getActionType() != LogEntry.ActionType.BLOCK_BREAK &&
                    log.getActionType() != LogEntry.ActionType.BLOCK_PLACE &&
                    log.getActionType() != LogEntry.ActionType.EXPLOSION &&
                    log.getActionType() != LogEntry.ActionType.CONTAINER_TRANSACTION) continue;
                if (targetPlayer != null && (log.getPlayerName() == null ||
                        !log.getPlayerName().equalsIgnoreCase(targetPlayer))) continue;
                if (finalRadius > 0 && log.getPos() != null) {
                    if (log.getPos().m_123331_(playerPos) > (long) finalRadius * finalRadius) continue;
                }
                if (log.getActionType() == LogEntry.ActionType.CONTAINER_TRANSACTION) {
                    if (!cfgTrackContainers || !cfgTrackContainerItems) continue;
                    String extra = log.getExtraData();
                    if (extra == null || (!extra.startsWith("ADDED|") && !extra.startsWith("REMOVED|"))) continue;
                }
                toRollback.add(log);
            }
            if (scanRef.get() != null && scanRef.get().isDone()) return; // cancelled or timed out while scanning
            if (toRollback.isEmpty()) { player.m_213846_(Component.m_237113_("§7No rollback-able logs found in that time range")); return; }
            String scope = targetPlayer != null ? "§f" + targetPlayer : "§7all players";
            String radiusLabel = finalRadius > 0 ? " §8| §7radius §f" + finalRadius : "";
            String desc = scope + " §8| §7from §f" + fromDateStr +
                    (finalToDateStr != null ? " §7to §f" + finalToDateStr : " §7to §fnow") + radiusLabel;
            pendingRollbacks.put(player.m_20148_(), new PendingRollback(targetPlayer, fromTime, tt, desc, toRollback, rollbackWorld));
            long blockCount = toRollback.stream().filter(l -> l.getActionType() != LogEntry.ActionType.CONTAINER_TRANSACTION).count();
            long itemCount  = toRollback.stream().filter(l -> l.getActionType() == LogEntry.ActionType.CONTAINER_TRANSACTION).count();
            int count = toRollback.size();
            long secs = Math.max(1, (long) Math.ceil((double) count / BLOCKS_PER_TICK()) / 20);
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            player.m_213846_(Component.m_237113_("§6Ledger §8» §eRollback Preview"));
            player.m_213846_(Component.m_237113_("§7Scope: " + desc));
            player.m_213846_(Component.m_237113_("§7Actions: §f" + count + " §8(§7" + blockCount + " blocks§8, §7" + itemCount + " items§8) §8| §7Est: §f~" + secs + "s"));
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            int previewCount = Math.min(5, toRollback.size());
            for (int i = 0; i < previewCount; i++) {
                LogEntry log = toRollback.get(i);
                String act;
                if (log.getActionType() == LogEntry.ActionType.BLOCK_BREAK) act = "§c✖ broken";
                else if (log.getActionType() == LogEntry.ActionType.EXPLOSION) act = "§6💥 exploded";
                else if (log.getActionType() == LogEntry.ActionType.CONTAINER_TRANSACTION) act = "§e⇄ item";
                else act = "§a✚ placed";
                BlockPos pos = log.getPos();
                if (pos != null) player.m_213846_(Component.m_237113_(String.format("§8  %s §f%s §8at §7%d,%d,%d",
                        act, getBlockName(log.getBlockState()), pos.m_123341_(), pos.m_123342_(), pos.m_123343_())));
            }
            if (count > 5) player.m_213846_(Component.m_237113_("§7  ... and §f" + (count - 5) + " §7more"));
            player.m_213846_(Component.m_237113_("§8§m                                                  "));
            MutableComponent confirmBtn = Component.m_237113_("  §a§l[CONFIRM]").m_130938_(s -> s.m_131142_(
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ledger rollback confirm")));
            MutableComponent cancelBtn = Component.m_237113_("  §c§l[CANCEL]").m_130938_(s -> s.m_131142_(
                    new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ledger rollback cancel")));
            player.m_213846_(Component.m_237113_("§7Confirm or cancel: ").m_6881_().m_7220_(confirmBtn).m_7220_(cancelBtn));
        }).orTimeout(Math.max(QUERY_TIMEOUT(), 60), TimeUnit.SECONDS);
        scanRef.set(scan);
        trackQuery(player.m_20148_(), scan);
        scan.exceptionally(ex -> { handleQueryError(player, ex); return null; });
        return 1;
    }

    private static int confirmRollback(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_(); if (player == null) return 0;
        PendingRollback pending = pendingRollbacks.remove(player.m_20148_());
        if (pending == null) { ctx.getSource().m_81352_(Component.m_237113_("§cNo pending rollback.")); return 0; }
        for (ActiveRollback rb : activeRollbacks)
            if (rb.initiatorId.equals(player.m_20148_())) { ctx.getSource().m_81352_(Component.m_237113_("§cRollback already in progress!")); return 0; }
        activeRollbacks.add(new ActiveRollback(player.m_20148_(), pending.preview, pending.world));
        int total = pending.preview.size();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§6Ledger §8» §aRollback started! §7Processing §f" + total + " §7actions at §f" + BLOCKS_PER_TICK() + " §7per tick..."), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7Use §f/ledger rollback status §7to check progress"), false);
        return 1;
    }

    private static int cancelRollback(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_(); if (player == null) return 0;
        if (pendingRollbacks.remove(player.m_20148_()) != null) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("§7Rollback §ccancelled"), false); return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("§cNo pending rollback to cancel")); return 0;
    }

    private static int rollbackStatus(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_(); if (player == null) return 0;
        for (ActiveRollback rb : activeRollbacks)
            if (rb.initiatorId.equals(player.m_20148_())) {
                ctx.getSource().m_288197_(() -> Component.m_237113_("§6Rollback §8» " + rb.progressBar() +
                        "  §8(§7" + rb.processed() + "§8/§7" + rb.total + " actions§8)  §8[§7" + rb.remaining() + " remaining§8]"), false);
                return 1;
            }
        for (UndoBundle ub : activeUndos)
            if (ub.initiatorId.equals(player.m_20148_())) {
                ctx.getSource().m_288197_(() -> Component.m_237113_("§6Undo §8» " + ub.progressBar() +
                        "  §8(§7" + ub.processed() + "§8/§7" + ub.total + " actions§8)  §8[§7" + ub.remaining() + " remaining§8]"), false);
                return 1;
            }
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7No rollback currently running"), false); return 1;
    }

    private static int undoRollback(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_(); if (player == null) return 0;
        UndoBundle pending = pendingUndo.remove(player.m_20148_());
        if (pending == null) { ctx.getSource().m_81352_(Component.m_237113_("§cNo completed rollback to undo.")); return 0; }
        for (UndoBundle ub : activeUndos)
            if (ub.initiatorId.equals(player.m_20148_())) { ctx.getSource().m_81352_(Component.m_237113_("§cUndo already in progress!")); return 0; }
        for (ActiveRollback rb : activeRollbacks)
            if (rb.initiatorId.equals(player.m_20148_())) { ctx.getSource().m_81352_(Component.m_237113_("§cCannot undo while a rollback is still running!")); return 0; }
        activeUndos.add(pending);
        int total = pending.total;
        ctx.getSource().m_288197_(() -> Component.m_237113_("§6Ledger §8» §aUndo started! §7Restoring §f" + total + " §7actions..."), false);
        return 1;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static long parseTimeInput(String input) {
        if (input == null || input.isBlank()) return -1L;
        input = input.trim().toLowerCase();
        try {
            if (input.endsWith("s")) return System.currentTimeMillis() - Long.parseLong(input.replace("s","")) * 1000;
            if (input.endsWith("m")) return System.currentTimeMillis() - Long.parseLong(input.replace("m","")) * 60000;
            if (input.endsWith("h")) return System.currentTimeMillis() - Long.parseLong(input.replace("h","")) * 3600000;
            if (input.endsWith("d")) return System.currentTimeMillis() - Long.parseLong(input.replace("d","")) * 86400000;
        } catch (NumberFormatException ignored) {}
        try { return DATE_FORMAT.parse(input).getTime(); } catch (ParseException e) { return -1L; }
    }

    // Same as parseTimeInput but resolves a date to the END of that day (23:59:59),
    // so a "to" date includes everything that happened on that day
    private static long parseToTimeInput(String input) {
        if (input == null || input.isBlank()) return -1L;
        String lower = input.trim().toLowerCase();
        // Relative times (30s, 5m, 2h, 1d) don't need day-end adjustment
        if (lower.matches("\\d+[smhd]")) return parseTimeInput(lower);
        // Absolute date — extend to end of day
        try {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(DATE_FORMAT.parse(input));
            cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
            cal.set(java.util.Calendar.MINUTE, 59);
            cal.set(java.util.Calendar.SECOND, 59);
            return cal.getTimeInMillis();
        } catch (ParseException e) { return -1L; }
    }

    // Parse a logged block state string into a BlockState; returns null if it can't be resolved
    static BlockState parseBlockState(String str) {
        if (str == null || str.isBlank()) return null;
        try {
            String remaining = str.trim();
            String blockId = null;
            String propsStr = null;

            // Format 1: "Block{modid:block_name}"
            if (remaining.startsWith("Block{") || (remaining.contains("{") && remaining.contains("}"))) {
                int openBrace  = remaining.indexOf('{') + 1;
                int closeBrace = remaining.indexOf('}');
                if (openBrace > 0 && closeBrace > openBrace) {
                    blockId = remaining.substring(openBrace, closeBrace).trim();
                    String afterBrace = remaining.substring(closeBrace + 1).trim();
                    if (afterBrace.startsWith("[") && afterBrace.contains("]"))
                        propsStr = afterBrace.substring(1, afterBrace.lastIndexOf(']'));
                } else {
                    blockId = remaining;
                }
            }

            // Format 2: "modid:block_name[prop=val,...]"
            if (blockId == null) {
                if (remaining.contains("[")) {
                    int bracket = remaining.indexOf('[');
                    blockId = remaining.substring(0, bracket).trim();
                    String afterBracket = remaining.substring(bracket + 1);
                    propsStr = afterBracket.contains("]")
                            ? afterBracket.substring(0, afterBracket.lastIndexOf(']'))
                            : afterBracket;
                } else {
                    blockId = remaining;
                }
            }

            blockId = blockId.trim();
            if (blockId.isEmpty()) { LOGGER.error("parseBlockState: empty blockId from '{}'", str); return null; }
            if (!blockId.contains(":")) blockId = "minecraft:" + blockId;

            ResourceLocation rl = ResourceLocation.m_135820_(blockId);
            if (rl == null) { LOGGER.error("parseBlockState: invalid ResourceLocation '{}' from input '{}'", blockId, str); return null; }

            Block block = ForgeRegistries.BLOCKS.getValue(rl);
            if (block == null || (block == Blocks.f_50016_ && !blockId.equals("minecraft:air"))) {
                LOGGER.error("parseBlockState: block not found for '{}' (input: '{}')", blockId, str);
                return null;
            }

            BlockState state = block.m_49966_();
            if (propsStr != null && !propsStr.isBlank()) {
                for (String token : propsStr.split(",")) {
                    token = token.trim();
                    if (token.isEmpty()) continue;
                    String[] kv = token.split("=", 2);
                    if (kv.length == 2) state = applyProperty(state, block, kv[0].trim(), kv[1].trim());
                }
            }
            return state;
        } catch (Exception e) {
            LOGGER.error("parseBlockState exception for '{}': {}", str, e.getMessage());
            return null;
        }
    }

    private static net.minecraft.world.level.block.state.BlockState applyProperty(
            net.minecraft.world.level.block.state.BlockState state,
            Block block, String propName, String propValue) {
        try {
            net.minecraft.world.level.block.state.properties.Property<?> prop =
                    block.m_49965_().m_61081_(propName);
            if (prop == null) return state;
            // Property.m_6215_ parses the value string into an Optional
            java.util.Optional<?> val = prop.m_6215_(propValue);
            if (val.isPresent()) {
                // Safe cast: val holds the correct type for prop
                state = (net.minecraft.world.level.block.state.BlockState) state.m_61124_(
                        (net.minecraft.world.level.block.state.properties.Property) prop,
                        (Comparable) val.get());
            }
        } catch (Exception e) {
            // Silently skip properties that can't be parsed
        }
        return state;
    }

    private static int goToPage(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_(); if (player == null) return 0;
        List<LogEntry> logs = playerLogs.get(player.m_20148_());
        if (logs == null || logs.isEmpty()) { ctx.getSource().m_81352_(Component.m_237113_("§cNo results to page through. Run a lookup or inspect first.")); return 0; }
        int page = IntegerArgumentType.getInteger(ctx, "num");
        int totalPages = (int) Math.ceil((double) logs.size() / PAGE_SIZE());
        if (page < 1 || page > totalPages) { ctx.getSource().m_81352_(Component.m_237113_("§cPage " + page + " does not exist. Total: " + totalPages)); return 0; }
        sendPage(player, logs, page, "/ledger page"); return 1;
    }

    // Build a hover-only button from lines
    private static MutableComponent hoverButton(String label, List<String> lines) {
        if (lines == null || lines.isEmpty()) return Component.m_237113_("");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append("\n");
            String l = lines.get(i);
            sb.append(l == null || l.isBlank() ? " " : l);
        }
        Component tooltip = Component.m_237113_(sb.toString());
        return Component.m_237113_(" §8[§b" + label + "§8]")
                .m_130938_(s -> s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, tooltip)));
    }

    // Extract plain text lines from the pages of a book ItemStack
    private static List<String> extractBookLines(net.minecraft.world.item.ItemStack stack) {
        List<String> lines = new ArrayList<>();
        if (stack == null || stack.m_41619_()) return lines;
        try {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128425_("pages", Tag.TAG_LIST)) return lines;
            ListTag pages = tag.m_128437_("pages", Tag.TAG_STRING);
            for (int i = 0; i < pages.size(); i++)
                lines.add(extractPlainLine(pages.m_128778_(i)));
        } catch (Exception e) { LOGGER.error("extractBookLines failed", e); }
        return lines;
    }

    // Extract live text from a SignBlockEntity as list of lines (all non-empty lines from both sides)
    private static List<String> currentSignLines(net.minecraft.world.level.block.entity.BlockEntity be) {
        List<String> lines = new ArrayList<>();
        if (!(be instanceof net.minecraft.world.level.block.entity.SignBlockEntity sign)) return lines;
        // Sign text is stored as SignText objects (front / back)
        for (boolean front : new boolean[]{true, false}) {
            net.minecraft.world.level.block.entity.SignText text = sign.m_277157_(front);
            // m_277138_(line, filtered) returns component for that line
            for (int i = 0; i < 4; i++) {
                String s = text.m_277138_(i, false).getString();
                if (!s.isBlank()) lines.add(s);
            }
        }
        return lines;
    }

    // Parse sign NBT and extract the text lines from both sides
    private static List<String> extractSignLines(String signNbtStr) {
        List<String> lines = new ArrayList<>();
        if (signNbtStr == null || signNbtStr.isBlank()) return lines;
        try {
            CompoundTag tag = TagParser.m_129359_(signNbtStr);
            for (String side : new String[]{"front_text", "back_text"}) {
                if (!tag.m_128441_(side)) continue;
                CompoundTag textTag = tag.m_128469_(side);
                if (!textTag.m_128441_("messages")) continue;
                ListTag messages = textTag.m_128437_("messages", Tag.TAG_STRING);
                for (int i = 0; i < messages.size(); i++)
                    lines.add(extractPlainLine(messages.m_128778_(i)));
            }
        } catch (Exception e) { LOGGER.error("extractSignLines failed", e); }
        return lines;
    }

    // Handle line formats: quoted JSON string, JSON object {"text":"..."}, or plain text
    private static String extractPlainLine(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2) {
            s = s.substring(1, s.length() - 1);
            return s.replace("\\\"", "\"").replace("\\\\", "\\");
        }
        if (s.startsWith("{")) {
            int idx = s.indexOf("\"text\":\"");
            if (idx != -1) {
                int start = idx + 8; int end = s.indexOf('"', start);
                if (end > start) return s.substring(start, end);
            }
        }
        return s;
    }

    private static void sendPage(Player player, List<LogEntry> logs, int page, String baseCmd) {
        int totalPages = (int) Math.ceil((double) logs.size() / PAGE_SIZE());
        int start = (page - 1) * PAGE_SIZE(); int end = Math.min(start + PAGE_SIZE(), logs.size());

        for (int i = start; i < end; i++) {
            LogEntry log = logs.get(i);
            BlockPos pos = log.getPos();
            String detail;
            MutableComponent extraButtons = Component.m_237113_("");

            if (log.getActionType() == LogEntry.ActionType.CONTAINER_TRANSACTION) {
                detail = formatContainerTransaction(log.getBlockState(), log.getExtraData());
                // If the item is a book, add a View button
                ItemStack item = parseItemFromLog(log.getExtraData());
                if (!item.m_41619_() && (item.m_150930_(Items.f_42614_) || item.m_150930_(Items.f_42615_)))
                    extraButtons = hoverButton("View", extractBookLines(item));
            } else if (log.getActionType() == LogEntry.ActionType.ENTITY_KILL ||
                       log.getActionType() == LogEntry.ActionType.ENTITY_DEATH) {
                detail = formatEntityEvent(log.getBlockState(), log.getExtraData());
            } else if (log.getActionType() == LogEntry.ActionType.SIGN_EDIT) {
                detail = "Sign changed";
                String[] parts = splitEditDiff(log.getExtraData()); // [oldNbt, newNbt]
                extraButtons = hoverButton("Old", extractSignLines(parts[0]))
                        .m_6881_()
                        .m_7220_(hoverButton("New", extractSignLines(parts[1])));
            } else if (log.getActionType() == LogEntry.ActionType.BOOK_EDIT) {
                detail = log.getBlockState() != null ? log.getBlockState() : "Book";
                String[] parts = splitEditDiff(log.getExtraData()); // [oldNbt, newNbt]
                extraButtons = hoverButton("Old", extractBookLines(parseBookStackNbt(parts[0])))
                        .m_6881_()
                        .m_7220_(hoverButton("New", extractBookLines(parseBookStackNbt(parts[1]))));
            } else if (log.getActionType() == LogEntry.ActionType.ENTITY_SPAWN ||
                       log.getActionType() == LogEntry.ActionType.ENTITY_TAME) {
                detail = (log.getExtraData() != null ? log.getExtraData() : "") + " §8(§7" + log.getBlockState() + "§8)";
            } else {
                detail = getBlockName(log.getBlockState());
            }

            MutableComponent coordText = pos != null
                    ? Component.m_237113_(String.format("§f%d,%d,%d", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()))
                    : Component.m_237113_("§7?,?,?");

            MutableComponent line = Component.m_237113_(String.format("§8[§7%s§8] %s §7",
                    getTimeAgo(log.getTimestamp()), formatAction(log.getActionType())));
            line.m_7220_(nameComponent(log));
            line.m_7220_(Component.m_237113_(" §8at "));
            line.m_7220_(coordText);
            line.m_7220_(Component.m_237113_(" §8- §f" + detail));
            line.m_7220_(extraButtons);
            player.m_213846_(line);
        }

        MutableComponent nav = Component.m_237113_("§8[ ");
        nav.m_7220_(page > 1 && baseCmd != null
                ? Component.m_237113_("§a◀ Prev").m_6881_().m_130938_(s -> s.m_131142_(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, baseCmd + " " + (page - 1))))
                : Component.m_237113_("§8◀ Prev"));
        nav.m_7220_(Component.m_237113_(String.format("  §7Page §f%d§7/§f%d  ", page, totalPages)));
        nav.m_7220_(page < totalPages && baseCmd != null
                ? Component.m_237113_("§aNext ▶").m_6881_().m_130938_(s -> s.m_131142_(
                new ClickEvent(ClickEvent.Action.RUN_COMMAND, baseCmd + " " + (page + 1))))
                : Component.m_237113_("§8Next ▶"));
        nav.m_7220_(Component.m_237113_(" §8]"));
        player.m_213846_(nav);
    }

    // Split a BOOK_EDIT/SIGN_EDIT extraData into [oldNbt, newNbt]; old is null if empty, both null if no separator
    private static String[] splitEditDiff(String extraData) {
        if (extraData == null) return new String[]{null, null};
        int sep = extraData.indexOf('\u0001');
        if (sep == -1) return new String[]{null, null};
        String oldPart = extraData.substring(4, sep); // strip 4-char prefix
        String newPart = extraData.substring(sep + 1 + 4); // strip separator and 4-char prefix
        return new String[]{ oldPart.isEmpty() ? null : oldPart, newPart };
    }

    // Parse a book ItemStack from its NBT snapshot string
    private static ItemStack parseBookStackNbt(String nbtStr) {
        if (nbtStr == null || nbtStr.isBlank()) return ItemStack.f_41583_;
        try {
            return LedgerNbtUtil.stackFromNbt(TagParser.m_129359_(nbtStr));
        } catch (Exception e) { return ItemStack.f_41583_; }
    }

    private static String formatContainerTransaction(String slotStr, String extraData) {
        if (extraData == null) return slotStr != null ? slotStr : "Unknown";
        try {
            boolean added = extraData.startsWith("ADDED|");
            String action = added ? "§aAdded" : "§cRemoved";
            int pipe = extraData.indexOf('|');
            if (pipe == -1) return slotStr + " §8- §7" + extraData;
            CompoundTag tag = TagParser.m_129359_(extraData.substring(pipe + 1));
            ItemStack stack = LedgerNbtUtil.stackFromNbt(tag);
            String itemName;
            if (!stack.m_41619_()) {
                itemName = stack.m_41613_() + "x " + stack.m_41786_().getString();
            } else {
                // No stack could be built — read id/Count directly from the logged NBT
                itemName = tag.m_128441_("id") ? tag.m_128461_("id").replace("\"","") : "Unknown";
                if (tag.m_128441_("Count")) itemName = tag.m_128445_("Count") + "x " + itemName;
            }
            String slot = slotStr != null ? " §8(§7" + slotStr + "§8)" : "";
            return action + " §f" + itemName + slot;
        } catch (Exception e) { return slotStr != null ? slotStr : "Unknown"; }
    }

    private static String formatEntityEvent(String blockState, String extraData) {
        if (extraData != null && !extraData.isBlank()) return extraData;
        return blockState != null ? blockState : "Unknown";
    }

    // ── Filter matching for block/entity/item args ────────────────────────────

    private static boolean matchesItemBlockEntity(LogEntry log, ParsedFilters f) {
        if (f.itemFilter != null) {
            String extra = log.getExtraData();
            if (extra == null || !extra.toLowerCase().contains(f.itemFilter)) return false;
        }
        if (f.blockFilter != null) {
            if (log.getActionType() != LogEntry.ActionType.BLOCK_BREAK &&
                log.getActionType() != LogEntry.ActionType.BLOCK_PLACE &&
                log.getActionType() != LogEntry.ActionType.EXPLOSION) return false;
            String bs = log.getBlockState();
            if (bs == null || !bs.toLowerCase().contains(f.blockFilter)) return false;
        }
        if (f.entityFilter != null) {
            if (log.getActionType() != LogEntry.ActionType.ENTITY_KILL &&
                log.getActionType() != LogEntry.ActionType.ENTITY_DEATH) return false;
            String bs = log.getBlockState();
            String extra = log.getExtraData();
            boolean matchesBs = bs != null && bs.toLowerCase().contains(f.entityFilter);
            boolean matchesExtra = extra != null && extra.toLowerCase().contains(f.entityFilter);
            if (!matchesBs && !matchesExtra) return false;
        }
        return true;
    }

    // Parse all tokens from a greedy args string; sets parseError on the first bad token
    private static ParsedFilters parseArgs(String argsStr) {
        ParsedFilters f = new ParsedFilters();
        if (argsStr == null || argsStr.isBlank()) return f;

        String[] tokens = argsStr.trim().split("\\s+");
        int i = 0;

        while (i < tokens.length) {
            switch (tokens[i].toLowerCase()) {
                case "break":     f.action = LogEntry.ActionType.BLOCK_BREAK;           i++; break;
                case "place":     f.action = LogEntry.ActionType.BLOCK_PLACE;           i++; break;
                case "kill":      f.action = LogEntry.ActionType.ENTITY_KILL;           i++; break;
                case "death":     f.action = LogEntry.ActionType.ENTITY_DEATH;          i++; break;
                case "container": f.action = LogEntry.ActionType.CONTAINER_TRANSACTION; i++; break;
                case "explosion": f.action = LogEntry.ActionType.EXPLOSION;             i++; break;
                case "drop":      f.action = LogEntry.ActionType.ITEM_DROP;             i++; break;
                case "pickup":    f.action = LogEntry.ActionType.ITEM_PICKUP;           i++; break;
                case "sign":      f.action = LogEntry.ActionType.SIGN_EDIT;             i++; break;
                case "book":      f.action = LogEntry.ActionType.BOOK_EDIT;             i++; break;
                case "spawn":     f.action = LogEntry.ActionType.ENTITY_SPAWN;          i++; break;
                case "tame":      f.action = LogEntry.ActionType.ENTITY_TAME;           i++; break;

                case "player":
                    if (i + 1 >= tokens.length) { f.parseError = "Missing name after 'player'"; return f; }
                    f.targetPlayerName = tokens[i + 1]; i += 2; break;

                case "item":
                    if (i + 1 >= tokens.length) { f.parseError = "Missing id after 'item'"; return f; }
                    f.itemFilter = tokens[i + 1].toLowerCase(); i += 2; break;

                case "block":
                    if (i + 1 >= tokens.length) { f.parseError = "Missing id after 'block'"; return f; }
                    f.blockFilter = tokens[i + 1].toLowerCase(); i += 2; break;

                case "entity":
                    if (i + 1 >= tokens.length) { f.parseError = "Missing id after 'entity'"; return f; }
                    f.entityFilter = tokens[i + 1].toLowerCase(); i += 2; break;

                case "from": {
                    if (i + 1 >= tokens.length) { f.parseError = "Missing date after 'from'"; return f; }
                    long ft = parseTimeInput(tokens[i + 1]);
                    if (ft == -1) { f.parseError = "Invalid time: " + tokens[i+1] + " — use yyyy-MM-dd or e.g. 30s, 5m, 2h, 1d"; return f; }
                    f.fromTime = ft; f.fromLabel = tokens[i + 1]; i += 2; break;
                }

                case "to": {
                    if (i + 1 >= tokens.length) { f.parseError = "Missing date after 'to'"; return f; }
                    // Use parseToTimeInput so a date means the end of that day, not the start
                    long tt = parseToTimeInput(tokens[i + 1]);
                    if (tt == -1) { f.parseError = "Invalid time: " + tokens[i+1] + " — use yyyy-MM-dd or e.g. 30s, 5m, 2h, 1d"; return f; }
                    f.toTime = tt; f.toLabel = tokens[i + 1]; i += 2; break;
                }

                default:
                    try { f.page = Integer.parseInt(tokens[i]); i++; }
                    catch (NumberFormatException e) {
                        f.parseError = "Unknown filter: " + tokens[i];
                        return f;
                    }
            }
        }
        return f;
    }

    private static String buildFilterLabel(ParsedFilters f) {
        StringBuilder sb = new StringBuilder();
        if (f.targetPlayerName != null) sb.append(" §8[§7player ").append(f.targetPlayerName).append("§8]");
        if (f.action != null)           sb.append(" §8[§7").append(f.action.name().toLowerCase().replace("_"," ")).append("§8]");
        if (f.itemFilter != null)       sb.append(" §8[§7item ").append(f.itemFilter).append("§8]");
        if (f.blockFilter != null)      sb.append(" §8[§7block ").append(f.blockFilter).append("§8]");
        if (f.entityFilter != null)     sb.append(" §8[§7entity ").append(f.entityFilter).append("§8]");
        if (f.fromLabel != null)        sb.append(" §8[§7from ").append(f.fromLabel).append("§8]");
        if (f.toLabel != null)          sb.append(" §8[§7to ").append(f.toLabel).append("§8]");
        return sb.toString();
    }

    // Map ActionType to the CLI keyword used in /ledger player <kw> / /ledger lookup <n> <kw>
    private static String actionFilterKeyword(LogEntry.ActionType type) {
        return switch (type) {
            case BLOCK_BREAK            -> "break";
            case BLOCK_PLACE            -> "place";
            case ENTITY_KILL            -> "kill";
            case ENTITY_DEATH           -> "death";
            case CONTAINER_TRANSACTION  -> "container";
            case EXPLOSION              -> "explosion";
            case ITEM_DROP              -> "drop";
            case ITEM_PICKUP            -> "pickup";
            case SIGN_EDIT              -> "sign";
            case BOOK_EDIT              -> "book";
            case ENTITY_SPAWN           -> "spawn";
            case ENTITY_TAME            -> "tame";
            default                     -> type.name().toLowerCase();
        };
    }

    // Build /ledger player <name> [filters...] base command (prev/next use "…cmd <page>")
    private static String buildBaseCmd(String name, ParsedFilters f) {
        StringBuilder sb = new StringBuilder("/ledger player ").append(name);
        if (f.action != null)      sb.append(" ").append(actionFilterKeyword(f.action));
        if (f.itemFilter != null)  sb.append(" item ").append(f.itemFilter);
        if (f.blockFilter != null) sb.append(" block ").append(f.blockFilter);
        if (f.entityFilter != null)sb.append(" entity ").append(f.entityFilter);
        if (f.fromLabel != null)   sb.append(" from ").append(f.fromLabel);
        if (f.toLabel != null)     sb.append(" to ").append(f.toLabel);
        return sb.toString();
    }

    // Build /ledger lookup <radius> [filters...] base command (prev/next use "…cmd <page>")
    private static String buildLookupBaseCmd(int radius, ParsedFilters f) {
        StringBuilder sb = new StringBuilder("/ledger lookup ").append(radius);
        StringBuilder args = new StringBuilder();
        if (f.targetPlayerName != null) args.append("player ").append(f.targetPlayerName).append(" ");
        if (f.action != null)           args.append(actionFilterKeyword(f.action)).append(" ");
        if (f.itemFilter != null)       args.append("item ").append(f.itemFilter).append(" ");
        if (f.blockFilter != null)      args.append("block ").append(f.blockFilter).append(" ");
        if (f.entityFilter != null)     args.append("entity ").append(f.entityFilter).append(" ");
        if (f.fromLabel != null)        args.append("from ").append(f.fromLabel).append(" ");
        if (f.toLabel != null)          args.append("to ").append(f.toLabel).append(" ");
        if (args.length() > 0) sb.append(" ").append(args.toString().trim());
        return sb.toString();
    }

    private static String formatAction(LogEntry.ActionType type) {
        return switch (type) {
            case BLOCK_BREAK           -> "§c✖";
            case BLOCK_PLACE           -> "§a✚";
            case ENTITY_KILL           -> "§4⚔";
            case ENTITY_DEATH          -> "§c☠";
            case CONTAINER_TRANSACTION -> "§e⇄";
            case EXPLOSION             -> "§6💥";
            case ITEM_DROP             -> "§b⬇";
            case ITEM_PICKUP           -> "§b⬆";
            case SIGN_EDIT             -> "§b✎";
            case BOOK_EDIT             -> "§b📖";
            case ENTITY_SPAWN          -> "§a✦";
            case ENTITY_TAME           -> "§d♥";
            case CONTAINER_OPEN        -> "§9📦";
            default                    -> "§7•";
        };
    }

    private static String getBlockName(String blockState) {
        if (blockState == null || blockState.isEmpty()) return "Unknown";
        String name = blockState;
        if (name.startsWith("Block{")) name = name.substring(6);
        if (name.contains("{")) name = name.substring(name.indexOf("{") + 1);
        if (name.contains("}")) name = name.substring(0, name.indexOf("}"));
        if (name.contains(":")) name = name.substring(name.indexOf(":") + 1);
        if (name.contains("[")) name = name.substring(0, name.indexOf("["));
        name = name.replace("_", " ").trim();
        StringBuilder out = new StringBuilder();
        for (String w : name.split(" "))
            if (!w.isEmpty()) out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase()).append(" ");
        return out.toString().trim();
    }

    private static String getTimeAgo(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        long s = diff/1000, m = s/60, h = m/60, d = h/24;
        if (s < 60) return s + "s ago"; if (m < 60) return m + "m ago";
        if (h < 24) return h + "h ago"; if (d < 7)  return d + "d ago";
        return (d/7) + "w ago";
    }
}
