// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }

    /** isEmpty */
    public boolean m_128456_() { return isEmpty(); }

    /** putInt */
    public void m_128405_(String key, int value) { put(key, new NumericTag(TAG_INT, value)); }

    public void putByte(String key, byte value) { put(key, new NumericTag(TAG_BYTE, value)); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains(key, type): a number type also matches the other number types. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == 99 && tag instanceof NumericTag;
    }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    /** getByte */
    public byte m_128445_(String key) { return tags.get(key) instanceof NumericTag n ? n.value().byteValue() : 0; }

    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList(key, element type) */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.get(0).getId() == type)) return list;
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && tags.equals(other.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        // Entries print in insertion order because the map is a LinkedHashMap, whereas Minecraft's
        // SNBT printer sorts the keys, so the same tag can print differently.
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : new StringTag(e.getKey()).toString()) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
