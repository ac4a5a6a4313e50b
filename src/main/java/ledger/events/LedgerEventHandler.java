/*
 * Turns server-side player and world actions, received from the Forge event bus, into LogEntry
 * records handed to LedgerManager. It covers block breaks and placements, explosions, item drops
 * and pickups, deaths and kills, and item changes inside containers. Container tracking has two
 * phases: on open, a copy of the tracked container's slots is stored per player in
 * containerSnapshots; on close, that snapshot is removed and compared slot by slot with the live
 * contents. Block breaks and explosions first log any container contents as removed, then log the
 * block with its state and its block-entity NBT joined into the extra data. Handlers return early
 * off the server side or when LedgerManager is not ready, and consult LedgerConfig switches before
 * doing work.
 */
package ledger.events;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ledger.LedgerConfig;
import ledger.core.LedgerManager;
import ledger.core.LogEntry;
import ledger.util.LedgerNbtUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "ledger", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LedgerEventHandler {
    private static final Logger LOGGER = LogManager.getLogger("ledger");

    /**
     * A break by the same player at the same position within this many milliseconds of the last
     * accepted one is treated as a duplicate and dropped.
     */
    private static final long BLOCK_COOLDOWN_MS = 500;
    /**
     * Maps "uuid:x:y:z" keys to the time in milliseconds of the last accepted break;
     * isBlockOnCooldown alone reads and prunes it.
     */
    private static final Map<String, Long> blockCooldowns = new ConcurrentHashMap<>();

    /**
     * Holds at most one snapshot per player UUID: a second open overwrites the first, and
     * onContainerClose removes it so each snapshot is compared once.
     */
    public static final Map<UUID, ContainerSnapshot> containerSnapshots = new ConcurrentHashMap<>();

    // Halves of a double chest, read via reflection to find the block position
    private static Field compoundContainer1Field;
    /**
     * Both fields stay null if the lookup in the static block throws; resolvePos checks for null
     * before using either.
     */
    private static Field compoundContainer2Field;

    static {
        // The fields are looked up by name and made accessible once at class load. On failure the
        // error is logged and double chests then resolve to no position, so they are not tracked.
        try {
            compoundContainer1Field = CompoundContainer.class.getDeclaredField("container1");
            compoundContainer1Field.setAccessible(true);
            compoundContainer2Field = CompoundContainer.class.getDeclaredField("container2");
            compoundContainer2Field.setAccessible(true);
        } catch (Exception e) {
            LOGGER.error("Failed to reflect CompoundContainer fields", e);
        }
    }

    /**
     * The baseline for one open container: where it is, a per-slot copy of its stacks at open
     * time, and the live Container that is read again at close.
     */
    public static class ContainerSnapshot {
        public final BlockPos pos;
        public final Map<Integer, ItemStack> items;
        public final Container container;

        public ContainerSnapshot(BlockPos pos, Map<Integer, ItemStack> items, Container container) {
            this.pos = pos;
            this.items = items;
            this.container = container;
        }
    }

    /**
     * Builds "namespace:path[name=value,...]" with properties in the block's definition order, or
     * just the id when there are none. A null state gives null, and a missing registry key or any
     * exception falls back to state.toString().
     */
    private static String serializeBlockState(BlockState state) {
        if (state == null) return null;
        try {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id == null) return state.toString();
            var properties = state.getBlock().getStateDefinition().getProperties();
            if (properties.isEmpty()) return id.toString();
            StringBuilder sb = new StringBuilder(id.toString()).append('[');
            boolean first = true;
            for (var prop : properties) {
                if (!first) sb.append(',');
                sb.append(prop.getName()).append('=').append(getPropertyValueName(state, prop));
                first = false;
            }
            return sb.append(']').toString();
        } catch (Exception e) {
            return state.toString();
        }
    }

    /**
     * Binds the property's value type T so prop.getName can accept the value read from the state,
     * which the wildcard-typed loop variable alone would not allow.
     */
    private static <T extends Comparable<T>> String getPropertyValueName(BlockState state, Property<T> prop) {
        return prop.getName(state.getValue(prop));
    }

    /**
     * Returns true only when the key was accepted less than 500 ms ago; otherwise it records now
     * and returns false. A suppressed hit does not refresh the time, so breaks at 0, 300 and 600
     * ms give accepted, suppressed (300 < 500) and accepted (600 - 0 >= 500).
     */
    private static boolean isBlockOnCooldown(String uuid, BlockPos pos) {
        String key = uuid + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
        long now = System.currentTimeMillis();
        Long last = blockCooldowns.get(key);
        if (last != null && (now - last) < BLOCK_COOLDOWN_MS) return true;
        blockCooldowns.put(key, now);
        // Once the map holds more than 1000 keys, entries older than ten windows (5000 ms) are
        // swept out so it does not grow without bound.
        if (blockCooldowns.size() > 1000) {
            blockCooldowns.entrySet().removeIf(e -> now - e.getValue() > BLOCK_COOLDOWN_MS * 10);
        }
        return false;
    }

    // Fake players are server players of a subclass type
    public static boolean isFakePlayer(Player player) {
        // Only the exact class ServerPlayer counts as a real player; any subclass instance is
        // reported as fake.
        return player instanceof ServerPlayer && player.getClass() != ServerPlayer.class;
    }

    /**
     * Gives the automated-player tag for fake players and null otherwise; buildBlockExtraData
     * treats null as absent.
     */
    private static String getPlayerExtraData(Player player) {
        if (isFakePlayer(player)) return "Fake player (automated)";
        return null;
    }

    /**
     * Returns the dimension id, such as "minecraft:overworld", or "unknown" if reading it throws.
     */
    public static String getWorldName(Level level) {
        try { return level.dimension().location().toString(); }
        catch (Exception e) { return "unknown"; }
    }

    /**
     * Gives null when there is no block entity at pos or when the lookup throws, the same as the
     * overload it delegates to.
     */
    public static String captureBlockEntityNbt(Level level, BlockPos pos) {
        try {
            BlockEntity be = level.getBlockEntity(pos);
            if (be == null) return null;
            return captureBlockEntityNbt(be);
        } catch (Exception e) { return null; }
    }

    /**
     * Strips the id and the x/y/z keys, since the entry already records the position. If nothing
     * is left it returns null, so that buildBlockExtraData omits the BE part; any exception also
     * gives null.
     */
    public static String captureBlockEntityNbt(BlockEntity be) {
        try {
            if (be == null) return null;
            CompoundTag nbt = LedgerNbtUtil.saveBlockEntity(be);
            nbt.remove("id");
            nbt.remove("x");
            nbt.remove("y");
            nbt.remove("z");
            if (nbt.isEmpty()) return null;
            return nbt.toString();
        } catch (Exception e) { return null; }
    }

    /**
     * Joins the two optional parts: both present gives "tag|BE:{...}", only NBT gives "BE:{...}",
     * only the tag gives the tag alone, and neither gives null.
     */
    public static String buildBlockExtraData(String playerExtra, String beNbt) {
        if (playerExtra == null && beNbt == null) return null;
        if (playerExtra == null) return "BE:" + beNbt;
        if (beNbt == null) return playerExtra;
        return playerExtra + "|BE:" + beNbt;
    }

    /**
     * Resolves the block entity from the level and names the world, then delegates. Errors are
     * logged, not thrown, so a caller's loop goes on.
     */
    public static void logContainerContentsAsRemoved(Level level, BlockPos pos, String playerUuid, String playerName) {
        try {
            BlockEntity be = level.getBlockEntity(pos);
            logContainerContentsAsRemoved(be, getWorldName(level), pos, playerUuid, playerName);
        } catch (Exception e) {
            LOGGER.error("Error logging container contents at {}", pos, e);
        }
    }

    /**
     * Runs only when all three container switches are on. It logs each non-empty slot as a REMOVED
     * transaction with its slot index, so callers run it while the block entity still holds its
     * items. Block entities that are not Containers log nothing.
     */
    public static void logContainerContentsAsRemoved(BlockEntity be, String worldName, BlockPos pos, String playerUuid, String playerName) {
        if (!LedgerConfig.TRACK_CONTAINERS.get()) return;
        if (!LedgerConfig.TRACK_CONTAINER_ITEMS.get()) return;
        if (!LedgerConfig.TRACK_CONTAINER_BREAK_ITEMS.get()) return;

        if (be instanceof Container container) {
            try {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    ItemStack stack = container.getItem(i);
                    if (!stack.isEmpty()) {
                        logTransaction(worldName, pos, playerUuid, playerName, i, stack, false);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error logging container contents at {}", pos, e);
            }
        }
    }

    /**
     * Takes the container of the first slot, in menu order, that belongs to neither the player's
     * inventory nor any Inventory. It returns null when every slot belongs to one, and
     * onContainerOpen then records nothing.
     */
    private static Container findTrackedContainer(AbstractContainerMenu menu, ServerPlayer player) {
        Container best = null;
        for (Slot slot : menu.slots) {
            Container c = slot.container;
            if (c == null || c == player.getInventory() ||
                c instanceof Inventory) continue;
            best = c;
            break;
        }
        return best;
    }

    /**
     * A block entity container gives its own position. A CompoundContainer gives the position of
     * its first half if that half is a block entity, else of its second. Anything else gives null,
     * which makes onContainerOpen skip the container.
     */
    private static BlockPos resolvePos(Container container) {
        if (container instanceof BlockEntity be) {
            return be.getBlockPos();
        }
        if (container instanceof CompoundContainer compound) {
            try {
                if (compoundContainer1Field != null) {
                    Object c1 = compoundContainer1Field.get(compound);
                    if (c1 instanceof BlockEntity be1) {
                        return be1.getBlockPos();
                    }
                }
                if (compoundContainer2Field != null) {
                    Object c2 = compoundContainer2Field.get(compound);
                    if (c2 instanceof BlockEntity be2) {
                        return be2.getBlockPos();
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Failed to resolve CompoundContainer position", e);
            }
        }
        return null;
    }

    /**
     * When both stacks are the same item with the same components, only the count difference is
     * logged: 10 stone to 64 stone gives ADDED 54, and 10 to 3 gives REMOVED 7. Otherwise the
     * whole old stack is logged as REMOVED and the whole new one as ADDED. Stacks that match,
     * count included, log nothing.
     */
    private static void diffAndLog(String worldName, BlockPos pos, String playerUuid, String playerName, int slot, ItemStack before, ItemStack after) {
        if (before.isEmpty() && after.isEmpty()) return;
        if (ItemStack.matches(before, after)) return;

        if (!before.isEmpty() && !after.isEmpty() && ItemStack.isSameItemSameComponents(before, after)) {
            int diff = after.getCount() - before.getCount();
            if (diff > 0) {
                ItemStack added = after.copy();
                added.setCount(diff);
                logTransaction(worldName, pos, playerUuid, playerName, slot, added, true);
            } else if (diff < 0) {
                ItemStack removed = before.copy();
                removed.setCount(-diff);
                logTransaction(worldName, pos, playerUuid, playerName, slot, removed, false);
            }
        } else {
            if (!before.isEmpty()) {
                logTransaction(worldName, pos, playerUuid, playerName, slot, before, false);
            }
            if (!after.isEmpty()) {
                logTransaction(worldName, pos, playerUuid, playerName, slot, after, true);
            }
        }
    }

    /**
     * Writes one CONTAINER_TRANSACTION whose target is "Slot n" and whose extra data is "ADDED|"
     * or "REMOVED|" followed by the stack's NBT; an empty stack is ignored.
     */
    private static void logTransaction(String worldName, BlockPos pos, String playerUuid, String playerName, int slot, ItemStack stack, boolean added) {
        if (stack.isEmpty()) return;
        var tag = LedgerNbtUtil.stackToNbt(stack);
        LedgerManager.getInstance().log(new LogEntry(
            LogEntry.ActionType.CONTAINER_TRANSACTION,
            playerUuid,
            playerName,
            worldName,
            pos,
            "Slot " + slot,
            (added ? "ADDED|" : "REMOVED|") + tag
        ));
    }

    /**
     * Calls a public getOwner method found on the entity's runtime class, inherited ones included,
     * so any entity type exposing one can be attributed. A missing method, a failed call or a
     * result that is not a LivingEntity gives null.
     */
    private static LivingEntity resolveOwnerViaReflection(Entity entity) {
        if (entity == null) return null;
        try {
            Method m = entity.getClass().getMethod("getOwner");
            Object result = m.invoke(entity);
            if (result instanceof LivingEntity le) return le;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Tries, in order, the weapon item carried by the damage source, the killer's current
     * main-hand item, and then the damage type id unless it is one of the plain attack types. It
     * returns null when none applies or anything throws.
     */
    private static String getWeaponName(DamageSource source, Player killer) {
        try {
            ItemStack weapon = source.getWeaponItem();
            if (weapon != null && !weapon.isEmpty()) {
                return weapon.getHoverName().getString();
            }
            ItemStack mainHand = killer.getMainHandItem();
            if (mainHand != null && !mainHand.isEmpty()) {
                return mainHand.getHoverName().getString();
            }
            String typeId = source.typeHolder().unwrapKey().map(key -> key.location().toString()).orElse(null);
            if (typeId != null && !typeId.equals("minecraft:player_attack") && !typeId.equals("minecraft:mob_attack")) {
                return typeId;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The uuid is "ENVIRONMENT" whenever no player is responsible; name and extra become the
     * entry's player name and extra data.
     */
    private record CauseInfo(String uuid, String name, String extra) {}

    /**
     * Checks run in a fixed order: no entity, primed TNT and its typed owner, a direct player, a
     * reflected owner, any living entity, and then any other entity by type name. TNT is checked
     * before reflection so its owner comes from the typed accessor. For example, TNT lit by a mob
     * gives ("ENVIRONMENT", mob type name, "TNT ignited by: " + mob type name).
     */
    private static CauseInfo resolveExplosionCause(Entity cause) {
        if (cause == null) {
            return new CauseInfo("ENVIRONMENT", "Environment", "Explosion");
        }

        if (cause instanceof PrimedTnt tnt) {
            LivingEntity owner = tnt.getOwner();
            if (owner instanceof Player player) {
                return new CauseInfo(
                    player.getUUID().toString(),
                    player.getName().getString(),
                    "TNT ignited by player" + (isFakePlayer(player) ? " (automated)" : "")
                );
            } else if (owner != null) {
                String ownerName = owner.getType().getDescription().getString();
                return new CauseInfo("ENVIRONMENT", ownerName, "TNT ignited by: " + ownerName);
            } else {
                return new CauseInfo("ENVIRONMENT", "TNT", "TNT (unknown igniter)");
            }
        }

        if (cause instanceof Player player) {
            return new CauseInfo(
                player.getUUID().toString(),
                player.getName().getString(),
                "Player explosion" + (isFakePlayer(player) ? " (automated)" : "")
            );
        }

        LivingEntity reflectedOwner = resolveOwnerViaReflection(cause);
        if (reflectedOwner instanceof Player player) {
            String causeName = cause.getType().getDescription().getString();
            return new CauseInfo(
                player.getUUID().toString(),
                player.getName().getString(),
                causeName + " ignited by player" + (isFakePlayer(player) ? " (automated)" : "")
            );
        } else if (reflectedOwner != null) {
            String causeName = cause.getType().getDescription().getString();
            String ownerName = reflectedOwner.getType().getDescription().getString();
            return new CauseInfo("ENVIRONMENT", ownerName, causeName + " ignited by: " + ownerName);
        }

        if (cause instanceof LivingEntity mob) {
            String mobName = mob.getType().getDescription().getString();
            return new CauseInfo("ENVIRONMENT", mobName, "Caused by: " + mobName);
        }

        String causeName = cause.getType().getDescription().getString();
        return new CauseInfo("ENVIRONMENT", causeName, "Caused by: " + causeName);
    }

    /**
     * Stores the baseline that onContainerClose compares against. A menu with no tracked
     * container, an unresolvable position or a blacklisted match records no snapshot, so that
     * close logs nothing.
     */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!LedgerConfig.TRACK_CONTAINERS.get()) return;
        if (!LedgerConfig.TRACK_CONTAINER_ITEMS.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!LedgerManager.getInstance().isReady()) return;

        try {
            AbstractContainerMenu menu = event.getContainer();
            Container target = findTrackedContainer(menu, player);
            if (target == null) return;

            BlockPos pos = resolvePos(target);
            if (pos == null) return;

            // Blacklist entries are lowercase: the container's class name (full or simple), the
            // block's registry id, or the id's namespace (a mod id).
            Set<String> blacklist = LedgerConfig.getContainerBlacklist();
            // The block id is read from the player's level at the resolved position, so for a
            // double chest it is the block at the half that resolvePos chose.
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(pos).getBlock());
            if (blacklist.contains(target.getClass().getName().toLowerCase())
                    || blacklist.contains(target.getClass().getSimpleName().toLowerCase())
                    || blockId != null && (blacklist.contains(blockId.toString()) || blacklist.contains(blockId.getNamespace()))) return;

            // Each stack is copied because the container changes its stacks in place while open.
            // Without the copy the baseline would follow the live contents and every diff would
            // come out empty.
            Map<Integer, ItemStack> snapshot = new HashMap<>();
            for (int i = 0; i < target.getContainerSize(); i++) {
                snapshot.put(i, target.getItem(i).copy());
            }
            // Keeps the live container as well as the copies, so close reads the same object even
            // though it is found again from no menu.
            containerSnapshots.put(player.getUUID(), new ContainerSnapshot(pos, snapshot, target));
        } catch (Exception e) {
            LOGGER.error("Error capturing container snapshot", e);
        }
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!LedgerConfig.TRACK_CONTAINERS.get()) return;
        if (!LedgerConfig.TRACK_CONTAINER_ITEMS.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!LedgerManager.getInstance().isReady()) return;

        try {
            ContainerSnapshot snapshot = containerSnapshots.remove(player.getUUID());
            if (snapshot == null) return;

            Container target = snapshot.container;
            BlockPos pos = snapshot.pos;
            String worldName = getWorldName(player.level());
            String playerUuid = player.getUUID().toString();
            String playerName = player.getName().getString();

            for (int slot = 0; slot < target.getContainerSize(); slot++) {
                ItemStack afterStack = target.getItem(slot);
                ItemStack beforeStack = snapshot.items.getOrDefault(slot, ItemStack.EMPTY);
                diffAndLog(worldName, pos, playerUuid, playerName, slot, beforeStack, afterStack);
            }
        } catch (Exception e) {
            LOGGER.error("Error logging container transaction", e);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level)) return;
        if (level.isClientSide()) return;
        if (!LedgerManager.getInstance().isReady()) return;
        Player player = event.getPlayer();
        if (player == null) return;
        if (isFakePlayer(player) && !LedgerConfig.TRACK_FAKE_PLAYERS.get()) return;

        try {
            BlockPos pos = event.getPos();
            // A suppressed repeat logs nothing at all, not even container contents.
            if (isBlockOnCooldown(player.getUUID().toString(), pos)) return;

            BlockEntity blockEntity = level.getBlockEntity(pos);
            String beNbt = captureBlockEntityNbt(blockEntity);

            logContainerContentsAsRemoved(blockEntity, getWorldName(level), pos, player.getUUID().toString(), player.getName().getString());

            LedgerManager.getInstance().log(new LogEntry(
                LogEntry.ActionType.BLOCK_BREAK,
                player.getUUID().toString(),
                player.getName().getString(),
                getWorldName(level),
                pos,
                serializeBlockState(event.getState()),
                buildBlockExtraData(getPlayerExtraData(player), beNbt)
            ));
        } catch (Exception e) {
            LOGGER.error("Error logging block break", e);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getLevel() instanceof Level level)) return;
        if (level.isClientSide()) return;
        if (!LedgerManager.getInstance().isReady()) return;
        if (isFakePlayer(player) && !LedgerConfig.TRACK_FAKE_PLAYERS.get()) return;

        try {
            BlockPos pos = event.getPos();

            LedgerManager.getInstance().log(new LogEntry(
                LogEntry.ActionType.BLOCK_PLACE,
                player.getUUID().toString(),
                player.getName().getString(),
                getWorldName(level),
                pos,
                event.getState().toString(),
                isFakePlayer(player) ? "Fake player (automated)" : null
            ));
        } catch (Exception e) {
            LOGGER.error("Error logging block place", e);
        }
    }

    @SubscribeEvent
    public static void onMultiBlockPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (!LedgerConfig.TRACK_MULTI_BLOCK_PLACE.get()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getLevel() instanceof Level level)) return;
        if (level.isClientSide()) return;
        if (!LedgerManager.getInstance().isReady()) return;
        if (isFakePlayer(player) && !LedgerConfig.TRACK_FAKE_PLAYERS.get()) return;

        try {
            String worldName = getWorldName(level);
            String uuid = player.getUUID().toString();
            String name = player.getName().getString();
            String extra = isFakePlayer(player) ? "Fake player (automated)" : null;
            event.getReplacedBlockSnapshots().forEach(snapshot -> {
                BlockPos pos = snapshot.getPos();
                LedgerManager.getInstance().log(new LogEntry(
                    LogEntry.ActionType.BLOCK_PLACE, uuid, name, worldName,
                    pos, level.getBlockState(pos).toString(), extra));
            });
        } catch (Exception e) {
            LOGGER.error("Error logging multi block place", e);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!LedgerConfig.TRACK_EXPLOSIONS.get()) return;
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!LedgerManager.getInstance().isReady()) return;

        List<BlockPos> affected = event.getAffectedBlocks();
        if (affected.isEmpty()) return;

        Map<BlockPos, BlockState> snapshot = new LinkedHashMap<>();
        for (BlockPos pos : affected) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                snapshot.put(pos.immutable(), state);
            }
        }
        if (snapshot.isEmpty()) return;

        // Only the direct source entity is passed on; resolveExplosionCause works out any owner
        // behind it.
        Entity cause = event.getExplosion().getDirectSourceEntity();
        CauseInfo causeInfo = resolveExplosionCause(cause);

        String worldName = getWorldName(level);

        // count++ >= 25000 stops the loop after the 25000th entry, so 30000 affected blocks log
        // only the first 25000 in list order.
        int count = 0;
        for (var entry : snapshot.entrySet()) {
            if (count++ >= 25000) break;
            BlockPos pos = entry.getKey();

            // Each block logs its container contents as removed, then one EXPLOSION entry carrying
            // the cause text plus any block-entity NBT.
            logContainerContentsAsRemoved(level, pos, causeInfo.uuid(), causeInfo.name());

            String beNbt = captureBlockEntityNbt(level, pos);
            String fullExtra = buildBlockExtraData(causeInfo.extra(), beNbt);

            LedgerManager.getInstance().log(new LogEntry(
                LogEntry.ActionType.EXPLOSION,
                causeInfo.uuid(),
                causeInfo.name(),
                worldName,
                pos,
                entry.getValue().toString(),
                fullExtra
            ));
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        if (player.level().isClientSide()) return;
        if (!LedgerConfig.TRACK_ITEM_DROPS.get()) return;
        if (!LedgerManager.getInstance().isReady()) return;
        if (isFakePlayer(player) && !LedgerConfig.TRACK_FAKE_PLAYERS.get()) return;

        ItemStack stack = event.getEntity().getItem();
        if (stack.isEmpty()) return;

        var tag = LedgerNbtUtil.stackToNbt(stack);

        LedgerManager.getInstance().log(new LogEntry(
            LogEntry.ActionType.ITEM_DROP,
            player.getUUID().toString(),
            player.getName().getString(),
            getWorldName(player.level()),
            player.blockPosition(),
            stack.getCount() + "x " + stack.getHoverName().getString(),
            tag.toString()
        ));
    }

    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!LedgerConfig.TRACK_ITEM_PICKUPS.get()) return;
        if (!LedgerManager.getInstance().isReady()) return;
        if (isFakePlayer(player) && !LedgerConfig.TRACK_FAKE_PLAYERS.get()) return;

        ItemStack stack = event.getStack();
        if (stack.isEmpty()) return;

        var tag = LedgerNbtUtil.stackToNbt(stack);

        LedgerManager.getInstance().log(new LogEntry(
            LogEntry.ActionType.ITEM_PICKUP,
            player.getUUID().toString(),
            player.getName().getString(),
            getWorldName(player.level()),
            event.getOriginalEntity().blockPosition(),
            stack.getCount() + "x " + stack.getHoverName().getString(),
            tag.toString()
        ));
    }

    @SubscribeEvent
    public static void onEntityKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        if (!LedgerManager.getInstance().isReady()) return;

        try {
            DamageSource source = event.getSource();
            Entity directDamager = source.getDirectEntity();
            Entity entity = source.getEntity();

            if (entity == null && directDamager != null) {
                LivingEntity reflectedOwner = resolveOwnerViaReflection(directDamager);
                if (reflectedOwner != null) {
                    entity = reflectedOwner;
                }
            }

            if (victim instanceof Player victimPlayer) {
                if (!LedgerConfig.TRACK_PLAYER_DEATHS.get()) return;

                String extra;
                if (entity instanceof Player killerPlayer) {
                    String weapon = getWeaponName(source, killerPlayer);
                    extra = "Killed by player " + killerPlayer.getName().getString() +
                        (weapon != null ? " with " + weapon : "") +
                        (isFakePlayer(killerPlayer) ? " (automated)" : "");
                } else if (entity instanceof LivingEntity mob) {
                    extra = "Killed by: " + mob.getType().getDescription().getString();
                } else {
                    // Without a living killer, the damage source's message id is all that
                    // describes the death.
                    extra = "Died: " + source.getMsgId();
                }

                LedgerManager.getInstance().log(new LogEntry(
                    LogEntry.ActionType.ENTITY_DEATH,
                    victimPlayer.getUUID().toString(),
                    victimPlayer.getName().getString(),
                    getWorldName(victim.level()),
                    victim.blockPosition(),
                    "Player death",
                    extra
                ));
            } else {
                if (!LedgerConfig.TRACK_ENTITY_KILLS.get()) return;
                // Kills made by mobs or the environment are not logged for non-player victims.
                if (!(entity instanceof Player killer)) return;
                if (isFakePlayer(killer) && !LedgerConfig.TRACK_FAKE_PLAYERS.get()) return;

                String victimName = victim.getType().getDescription().getString();
                String weapon = getWeaponName(source, killer);
                LedgerManager.getInstance().log(new LogEntry(
                    LogEntry.ActionType.ENTITY_KILL,
                    killer.getUUID().toString(),
                    killer.getName().getString(),
                    getWorldName(killer.level()),
                    victim.blockPosition(),
                    victimName,
                    "Killed " + victimName + (weapon != null ? " with " + weapon : "")
                ));
            }
        } catch (Exception e) {
            LOGGER.error("Error logging entity kill/death", e);
        }
    }
}
