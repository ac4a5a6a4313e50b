// Stand-in of Brigadier for the ledger mod (stubs/): only what the mod and its host use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-')) reader.skip();
        // Brigadier also reads '.' into a number, so "1.5" fails there as an invalid integer; here
        // reading stops before the '.', and the dispatcher then reports trailing data.
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) throw new CommandSyntaxException("Expected integer", reader.getString(), start);
        int result;
        try {
            result = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'", reader.getString(), start);
        }
        if (result < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + result, reader.getString(), start);
        }
        if (result > maximum) {
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + result, reader.getString(), start);
        }
        return result;
    }
}
