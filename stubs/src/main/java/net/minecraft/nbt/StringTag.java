// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
