// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** An item, a count and an optional tag; saved as {id:"minecraft:diamond",Count:5b,tag:{...}}. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** EMPTY */
    public static final ItemStack f_41583_ = EMPTY;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return m_41619_() ? Items.AIR : item; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    /** isEmpty */
    public boolean m_41619_() { return isEmpty(); }

    public int getCount() { return isEmpty() ? 0 : count; }

    /** getCount */
    public int m_41613_() { return getCount(); }

    public void setCount(int count) { this.count = count; }

    /** shrink */
    public void m_41774_(int amount) { count -= amount; }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /** copy */
    public ItemStack m_41777_() { return copy(); }

    /**
     * Always the item's name here; Minecraft's stack shows a custom display name from its tag
     * first.
     */
    public Component getHoverName() { return Component.m_237113_(getItem().getName()); }

    /** getHoverName */
    public Component m_41786_() { return getHoverName(); }

    /** is(item) */
    public boolean m_150930_(Item other) { return getItem() == other; }

    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    public void setTag(CompoundTag tag) { this.tag = tag; }

    /** save: writes id, Count and tag into the given tag and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        out.putString("id", String.valueOf(BuiltInRegistries.f_257033_.getKey(getItem())));
        out.putByte("Count", (byte) getCount());
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }

    /** of: an unknown id gives an empty stack. */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        // Count is taken as any number's int value here, where Minecraft reads a byte, so a stored
        // 300 stays 300.
        ItemStack stack = new ItemStack(id == null ? Items.AIR : BuiltInRegistries.f_257033_.get(id),
                in.get("Count") instanceof NumericTag n ? n.value().intValue() : 0);
        if (in.m_128425_("tag", Tag.TAG_COMPOUND)) stack.tag = in.m_128469_("tag").copy();
        return stack.isEmpty() ? EMPTY : stack;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || isSameItemSameComponents(a, b) && a.getCount() == b.getCount();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.tag, b.tag);
    }

    /** isSameItemSameTags */
    public static boolean m_41728_(ItemStack a, ItemStack b) { return isSameItemSameComponents(a, b); }
}
