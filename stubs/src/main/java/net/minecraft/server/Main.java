// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * The dedicated server console: starts the server in the game folder given as the first argument
 * (default "run"), then reads one action a line from standard input until "stop" or its end. After
 * each line it waits for the asynchronous work on the common pool, then prints every chat message
 * that a player received.
 */
public class Main {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final PrintStream out;
    private ServerPlayer player;
    private ChestMenu menu;

    public Main(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.level = server.overworld();
        this.out = out;
    }

    /**
     * Minecraft's dedicated server takes named options such as --nogui and --universe and reads
     * server.properties, whereas this one takes only the folder as a bare first argument.
     */
    public static void main(String[] args) throws Exception {
        // With fewer than two workers, CompletableFuture runs async tasks on threads of their own,
        // which the wait after each line would not see.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run"));
        server.start();
        Main console = new Main(server, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (echo) System.out.println("> " + line);
            console.handle(line);
        }
        server.stop();
    }

    public void handle(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        try {
            act(line.strip().split("\\s+"), line);
        } catch (Exception e) {
            out.println("error: " + e.getMessage());
        }
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.MINUTES);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            for (Component message : p.takeMessages()) out.println("[" + p.getName().getString() + "] " + render(message));
        }
    }

    /** The text of all parts, each followed by its [hover: ...] and [click: ...], colour codes left out. */
    public static String render(Component message) {
        StringBuilder sb = new StringBuilder(message.text());
        for (Component sibling : message.getSiblings()) sb.append(render(sibling));
        Style style = message.getStyle();
        if (style.hoverEvent() != null) sb.append("[hover: ").append(render(style.hoverEvent().value())).append(']');
        if (style.clickEvent() != null) sb.append("[click: ").append(style.clickEvent().value()).append(']');
        return sb.toString().replaceAll("§.", "");
    }

    private void act(String[] a, String line) throws Exception {
        if (!a[0].equals("player") && !a[0].equals("config") && player == null) throw new IllegalStateException("no player: start with 'player <name>'");
        if (line.startsWith("/")) {
            server.runCommand(player, line.strip());
            return;
        }
        switch (a[0]) {
            case "player" -> player = server.join(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 4);
            case "tab" -> out.println("suggestions: " + String.join(" ", server.suggest(player, line.substring(3).stripLeading())));
            case "tp" -> player.setPos(pos(a, 1));
            case "place" -> {
                BlockPos pos = pos(a, 1);
                BlockState old = level.getBlockState(pos);
                BlockState state = state(a[4]);
                // The state is set directly, with none of the item use and survival checks
                // Minecraft runs when a player places a block. On a cancelled event the old state
                // goes back, much as Forge reverts a cancelled placement.
                level.setBlock(pos, state, 3);
                if (post(new BlockEvent.EntityPlaceEvent(level, pos, state, player))) level.setBlock(pos, old, 3);
            }
            case "multiplace" -> {
                BlockState state = state(a[1]);
                List<BlockSnapshot> snapshots = new ArrayList<>();
                for (int i = 2; i + 2 < a.length; i += 3) {
                    snapshots.add(new BlockSnapshot(pos(a, i)));
                    level.setBlock(pos(a, i), state, 3);
                }
                // The post result is ignored, so the blocks stay even when the event is cancelled,
                // unlike Forge, which restores the snapshots of a cancelled multi-place.
                post(new BlockEvent.EntityMultiPlaceEvent(level, snapshots, player));
            }
            case "break" -> {
                BlockPos pos = pos(a, 1);
                // An uncancelled break only sets air: no items drop and no block break code runs,
                // unlike a break in Minecraft.
                if (post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player))) out.println("break cancelled");
                else level.setBlock(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            case "click" -> cancelled(post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(a, 1))));
            case "leftclick" -> cancelled(post(new PlayerInteractEvent.LeftClickBlock(player, pos(a, 1))));
            case "useitem" -> cancelled(post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));
            case "open" -> {
                if (!(level.getBlockEntity(pos(a, 1)) instanceof Container container)) throw new IllegalArgumentException("no container there");
                menu = new ChestMenu(doubleChest(pos(a, 1), container), player.getInventory());
                post(new PlayerContainerEvent.Open(player, menu));
            }
            case "close" -> {
                post(new PlayerContainerEvent.Close(player, menu));
                menu = null;
            }
            case "put" -> menu.getContainer().m_6836_(Integer.parseInt(a[1]), stack(a[2], Integer.parseInt(a[3])));
            case "take" -> {
                ItemStack stack = menu.getContainer().m_8020_(Integer.parseInt(a[1])).copy();
                stack.m_41774_(Integer.parseInt(a[2]));
                menu.getContainer().m_6836_(Integer.parseInt(a[1]), stack.isEmpty() ? ItemStack.EMPTY : stack);
            }
            case "explode" -> {
                BlockPos center = pos(a, 1);
                int r = Integer.parseInt(a[4]);
                List<BlockPos> affected = new ArrayList<>();
                // Every non-air block in the cube of side 2r+1 around the centre is affected, so r
                // = 1 checks 27 positions. Minecraft instead casts rays whose reach falls with
                // each block's blast resistance.
                for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                    if (!level.getBlockState(center.offset(dx, dy, dz)).isAir()) affected.add(center.offset(dx, dy, dz));
                }
                Entity cause = a.length < 6 ? null : switch (a[5]) {
                    case "tnt" -> new PrimedTnt(level, center, player);
                    case "creeper" -> new LivingEntity(entityType("creeper"), level, center);
                    case "player" -> player;
                    default -> throw new IllegalArgumentException("cause is tnt, creeper or player");
                };
                post(new ExplosionEvent.Detonate(level, new Explosion(cause), affected));
                for (BlockPos pos : affected) level.setBlock(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            case "drop" -> post(new ItemTossEvent(new ItemEntity(level, player.blockPosition(), stack(a[1], Integer.parseInt(a[2]))), player));
            case "pickup" -> {
                ItemStack stack = stack(a[1], Integer.parseInt(a[2]));
                post(new PlayerEvent.ItemPickupEvent(player, new ItemEntity(level, player.blockPosition(), stack), stack.copy()));
            }
            // Only the event is posted: nothing takes damage or dies and a cancel has no effect,
            // whereas Forge posts it from the entity's death and a cancel keeps the entity alive.
            case "kill" -> post(new LivingDeathEvent(new LivingEntity(entityType(a[1]), level, player.blockPosition()),
                    new DamageSource("minecraft:player_attack", player, player)));
            case "die" -> {
                Entity killer = a.length > 1 ? new LivingEntity(entityType(a[1]), level, player.blockPosition()) : null;
                post(new LivingDeathEvent(player, new DamageSource(killer == null ? "minecraft:fall" : "minecraft:mob_attack", killer, killer)));
            }
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) server.tick();
            }
            case "block" -> {
                BlockPos pos = pos(a, 1);
                out.println("block " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + level.getBlockState(pos));
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof Container container) {
                    for (int i = 0; i < container.m_6643_(); i++) {
                        ItemStack stack = container.m_8020_(i);
                        if (!stack.isEmpty()) out.println("  slot " + i + ": " + stack.getCount() + "x " + BuiltInRegistries.f_257033_.getKey(stack.getItem())
                                + (stack.m_41783_() != null ? " " + stack.m_41783_() : ""));
                    }
                }
            }
            case "config" -> {
                String value = line.substring(line.indexOf(a[1]) + a[1].length()).strip();
                for (ForgeConfigSpec spec : ModLoadingContext.get().getServerConfigs().values()) spec.set(a[1], value);
            }
            default -> throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private void cancelled(boolean cancelled) {
        out.println(cancelled ? "cancelled" : "not cancelled");
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static EntityType entityType(String id) {
        ResourceLocation key = new ResourceLocation(id);
        if (!BuiltInRegistries.f_256780_.m_6566_().contains(key)) throw new IllegalArgumentException("unknown entity " + id);
        return BuiltInRegistries.f_256780_.get(key);
    }

    /** An item id with an optional SNBT tag, such as minecraft:writable_book{pages:["hi"]}. */
    private static ItemStack stack(String spec, int count) {
        int brace = spec.indexOf('{');
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.get(new ResourceLocation(brace < 0 ? spec : spec.substring(0, brace))), count);
        if (stack.isEmpty()) throw new IllegalArgumentException("unknown item " + spec);
        if (brace >= 0) stack.setTag(TagParser.m_129359_(spec.substring(brace)));
        return stack;
    }

    /** A block id with optional properties, such as minecraft:chest[facing=east,type=left]. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState state(String spec) {
        int bracket = spec.indexOf('[');
        ResourceLocation id = new ResourceLocation(bracket < 0 ? spec : spec.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.m_6566_().contains(id)) throw new IllegalArgumentException("unknown block " + id);
        BlockState state = BuiltInRegistries.BLOCK.get(id).m_49966_();
        if (bracket < 0) return state;
        for (String pair : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            Property property = state.getBlock().m_49965_().m_61081_(kv[0]);
            if (property == null) throw new IllegalArgumentException("unknown property " + kv[0]);
            java.util.Optional<?> value = property.m_6215_(kv[1]);
            if (value.isEmpty()) throw new IllegalArgumentException("bad value " + pair);
            state = state.m_61124_(property, (Comparable) value.get());
        }
        return state;
    }

    /**
     * The open container of a chest whose type is left or right: its half and the chest beside it,
     * the right half first.
     */
    private Container doubleChest(BlockPos pos, Container half) {
        String state = level.getBlockState(pos).toString();
        if (!state.startsWith("Block{minecraft:chest}") || state.contains("type=single")) return half;
        List<String> turns = List.of("north", "east", "south", "west");
        int facing = turns.indexOf(state.replaceAll(".*facing=(\\w+).*", "$1"));
        boolean left = state.contains("type=left");
        String side = turns.get((facing + (left ? 1 : 3)) % 4);
        BlockPos other = pos.offset(side.equals("east") ? 1 : side.equals("west") ? -1 : 0, 0,
                side.equals("south") ? 1 : side.equals("north") ? -1 : 0);
        if (!(level.getBlockEntity(other) instanceof Container otherHalf)) return half;
        return left ? new CompoundContainer(otherHalf, half) : new CompoundContainer(half, otherHalf);
    }
}
