// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.nbt;

import java.util.regex.Pattern;

/**
 * Reads SNBT: compounds, lists (typed arrays read as lists), quoted and unquoted strings, and
 * numbers with their suffixes.
 */
public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern INTEGRAL = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bslBSL]");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fdFD]?", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** parseTag */
    public static CompoundTag m_129359_(String snbt) {
        TagParser parser = new TagParser(snbt);
        Tag tag = parser.value();
        parser.skipSpace();
        // A bad string throws IllegalArgumentException here, whereas Minecraft's parseTag throws a
        // Brigadier CommandSyntaxException.
        if (!(tag instanceof CompoundTag compound) || parser.pos < snbt.length()) {
            throw new IllegalArgumentException("Invalid SNBT at " + parser.pos + ": " + snbt);
        }
        return compound;
    }

    private void skipSpace() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private void expect(char c) {
        skipSpace();
        if (pos >= s.length() || s.charAt(pos) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + ": " + s);
        pos++;
    }

    private boolean next(char c) {
        skipSpace();
        if (pos < s.length() && s.charAt(pos) == c) { pos++; return true; }
        return false;
    }

    private Tag value() {
        if (next('{')) {
            CompoundTag compound = new CompoundTag();
            while (!next('}')) {
                if (!compound.isEmpty()) expect(',');
                String key = string();
                expect(':');
                compound.put(key, value());
            }
            return compound;
        }
        if (next('[')) {
            ListTag list = new ListTag();
            // A B;, I; or L; prefix is skipped, so [I;1,2] gives a ListTag of ints, whereas
            // Minecraft builds an IntArrayTag.
            if (s.startsWith(";", pos + 1) && "BIL".indexOf(s.charAt(pos)) >= 0) pos += 2;
            while (!next(']')) {
                if (list.size() > 0) expect(',');
                list.add(value());
            }
            return list;
        }
        skipSpace();
        if (pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'')) return new StringTag(string());
        return scalar(string());
    }

    private String string() {
        skipSpace();
        if (pos >= s.length()) throw new IllegalArgumentException("Unexpected end of SNBT: " + s);
        char quote = s.charAt(pos);
        StringBuilder sb = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            pos++;
            while (pos < s.length() && s.charAt(pos) != quote) {
                if (s.charAt(pos) == '\\') pos++;
                sb.append(s.charAt(pos++));
            }
            expect(quote);
            return sb.toString();
        }
        while (pos < s.length() && "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.+".indexOf(s.charAt(pos)) >= 0) {
            sb.append(s.charAt(pos++));
        }
        if (sb.length() == 0) throw new IllegalArgumentException("Expected a value at " + pos + ": " + s);
        return sb.toString();
    }

    private static Tag scalar(String text) {
        // An int out of range throws NumberFormatException here, whereas Minecraft catches that
        // and keeps the text as a string tag.
        if (INT.matcher(text).matches()) return new NumericTag(Tag.TAG_INT, Integer.parseInt(text));
        if (INTEGRAL.matcher(text).matches()) {
            String digits = text.substring(0, text.length() - 1);
            return switch (Character.toLowerCase(text.charAt(text.length() - 1))) {
                case 'b' -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(digits));
                case 's' -> new NumericTag(Tag.TAG_SHORT, Short.parseShort(digits));
                default -> new NumericTag(Tag.TAG_LONG, Long.parseLong(digits));
            };
        }
        if (DECIMAL.matcher(text).matches()) {
            if (Character.toLowerCase(text.charAt(text.length() - 1)) == 'f') {
                return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(text.substring(0, text.length() - 1)));
            }
            return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(text.replaceAll("[dD]$", "")));
        }
        if (text.equals("true") || text.equals("false")) return new NumericTag(Tag.TAG_BYTE, (byte) (text.equals("true") ? 1 : 0));
        return new StringTag(text);
    }
}
