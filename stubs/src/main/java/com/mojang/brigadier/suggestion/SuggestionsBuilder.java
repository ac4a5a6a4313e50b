// Stand-in of Brigadier for the ledger mod (stubs/): only what the mod and its host use.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() { return input; }
    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) result.add(text);
        return this;
    }

    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        // Brigadier's builder sorts the suggestions case-insensitively and drops repeats; this one
        // keeps them as added, repeats included.
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
    }
}
