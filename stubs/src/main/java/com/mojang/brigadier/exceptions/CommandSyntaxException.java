// Stand-in of Brigadier for the ledger mod (stubs/): only what the mod and its host use.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        super(rawMessage + " at position " + cursor + ": " + context(input, cursor));
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return rawMessage; }
    /** The last ten characters before the error, as the game shows them. */
    public String getContext() { return context(input, cursor); }

    private static String context(String input, int cursor) {
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
