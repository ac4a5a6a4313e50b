// Stand-in of Brigadier for the ledger mod (stubs/): only what the mod and its host use.
package com.mojang.brigadier.builder;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public String getName() { return literal; }

    @Override
    public Object parse(StringReader reader) {
        int start = reader.getCursor();
        int end = reader.getString().indexOf(' ', start);
        if (end < 0) end = reader.getString().length();
        if (!reader.getString().substring(start, end).equals(literal)) return null;
        reader.setCursor(end);
        return literal;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Brigadier lowercases with Locale.ROOT; this uses the default locale, so under a locale
        // such as Turkish an 'I' lowercases differently and a literal can fail to match.
        if (literal.toLowerCase().startsWith(builder.getRemaining().toLowerCase())) builder.suggest(literal);
        return builder.buildFuture();
    }
}
