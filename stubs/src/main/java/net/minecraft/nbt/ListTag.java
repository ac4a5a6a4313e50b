// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() { return TAG_LIST; }

    public boolean add(Tag tag) { return list.add(tag); }
    public Tag get(int index) { return list.get(index); }
    public int size() { return list.size(); }

    /** getString: the string at the index, or "" when it is no string. */
    public String m_128778_(int index) {
        return index < list.size() && list.get(index) instanceof StringTag s ? s.value() : "";
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(t -> copy.add(t.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag other && list.equals(other.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
