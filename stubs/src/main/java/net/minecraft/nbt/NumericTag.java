// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.nbt;

/**
 * A byte, short, int, long, float or double, written with its SNBT suffix.
 */
public record NumericTag(byte getId, Number value) implements Tag {
    private static final String SUFFIXES = " bsiLfd";

    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() {
        return getId == TAG_INT ? value.toString() : value.toString() + SUFFIXES.charAt(getId);
    }
}
