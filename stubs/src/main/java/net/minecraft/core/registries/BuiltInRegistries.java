// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.core.registries;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.Property;

/** The blocks, items and entity types of the stand-in; each block has an item of its id. */
public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("minecraft:air");
    /** BLOCK */
    public static final Registry<Block> f_256975_ = BLOCK;
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>("minecraft:air");
    /** ENTITY_TYPE */
    public static final Registry<EntityType> f_256780_ = new Registry<>("minecraft:pig");

    static {
        Property<String> facing = Property.of("facing", "north", "south", "west", "east");
        Property<Boolean> open = Property.bool("open");
        Property<Boolean> waterlogged = Property.bool("waterlogged");
        // Only these blocks, the items below and eight entity types are registered, unlike
        // Minecraft, whose registries hold every vanilla entry.
        for (String id : List.of("air", "stone", "dirt", "cobblestone", "oak_planks")) block(id, List.of(), null);
        block("chest", List.of(facing, Property.of("type", "single", "left", "right"), waterlogged),
                pos -> new BaseContainerBlockEntity("minecraft:chest", pos));
        block("barrel", List.of(Property.of("facing", "north", "east", "south", "west", "up", "down"), open),
                pos -> new BaseContainerBlockEntity("minecraft:barrel", pos));
        block("oak_sign", List.of(Property.range("rotation", 0, 15), waterlogged), SignBlockEntity::new);
        block("oak_door", List.of(facing, Property.of("half", "lower", "upper"), Property.of("hinge", "left", "right"),
                open, Property.bool("powered")), null);
        block("tnt", List.of(Property.bool("unstable")), null);
        for (String id : List.of("diamond", "iron_ingot", "gold_ingot", "stick", "writable_book", "written_book")) {
            // Names here are built from the id, whereas Minecraft's items and entity types get
            // translatable names from language files.
            f_257033_.register("minecraft:" + id, new Item(title(id)));
        }
        for (String id : List.of("player", "zombie", "skeleton", "creeper", "cow", "pig", "item", "tnt")) {
            f_256780_.register("minecraft:" + id, new EntityType(title(id)));
        }
    }

    private static void block(String id, List<Property<?>> properties, Function<BlockPos, BlockEntity> blockEntity) {
        BLOCK.register("minecraft:" + id, new Block(properties, blockEntity));
        f_257033_.register("minecraft:" + id, new Item(title(id)));
    }

    /** "oak_planks" gives "Oak Planks". */
    private static String title(String id) {
        StringBuilder sb = new StringBuilder();
        for (String word : id.split("_")) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return sb.toString();
    }
}
