/*
 * Produces tab-completion suggestions for Ledger command arguments from the text typed so far.
 * suggestArgs reads a free-form filter string and uses the word before the cursor to choose
 * between filter keywords, names from the source's player list, time values, or registry keys.
 * suggestPlayerNames and suggestTimeInputs each complete a single whole argument. Every method
 * matches case-insensitively by prefix and returns the builder's future.
 */
package ledger.commands;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class LedgerSuggestions {

    private static final String[] FILTER_KEYWORDS = {
            "break", "place", "explosion", "container", "kill", "drop", "pickup", "sign", "book", "spawn", "tame",
            "item", "block", "entity", "player", "from", "to"
    };

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final int MAX_SUGGESTIONS = 100;

    public static CompletableFuture<Suggestions> suggestArgs(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {

        String remaining = builder.getRemaining();
        // The limit of -1 keeps a trailing empty token, so after "player " the tokens are
        // ["player", ""], current is "" and every option matches.
        String[] tokens  = remaining.split(" ", -1);
        String current   = tokens[tokens.length - 1];
        // With only one token there is no previous keyword, so previous is null and the final
        // branch offers the filter keywords.
        String previous  = tokens.length >= 2 ? tokens[tokens.length - 2] : null;

        // The keyword before the current token decides which values are suggested
        List<String> options;
        if (previous != null && previous.equalsIgnoreCase("player")) {
            options = ctx.getSource().m_81377_().m_6846_().m_11314_()
                    .stream().map(p -> p.m_36316_().getName()).toList();
        } else if (previous != null && (previous.equalsIgnoreCase("from") || previous.equalsIgnoreCase("to"))) {
            // Relative durations are offered alongside today's date in yyyy-MM-dd form, built at
            // the moment of the call.
            options = List.of("1h", "6h", "12h", "1d", "3d", "7d", "30d", DATE_FORMAT.format(new Date()));
        } else if (previous != null && previous.equalsIgnoreCase("item")) {
            options = BuiltInRegistries.f_257033_.m_6566_()
                    .stream().map(ResourceLocation::toString).toList();
        } else if (previous != null && previous.equalsIgnoreCase("block")) {
            options = BuiltInRegistries.f_256975_.m_6566_()
                    .stream().map(ResourceLocation::toString).toList();
        } else if (previous != null && previous.equalsIgnoreCase("entity")) {
            options = BuiltInRegistries.f_256780_.m_6566_()
                    .stream().map(ResourceLocation::toString).toList();
        } else {
            options = List.of(FILTER_KEYWORDS);
        }

        // The offset points at the start of the last token so a chosen suggestion replaces only
        // that word; for input "/ledger search player Al" (length 24) with current "Al", startPos
        // is 22.
        int startPos = builder.getInput().length() - current.length();
        SuggestionsBuilder offsetBuilder = builder.createOffset(startPos);
        String lowerCurrent = current.toLowerCase();
        int count = 0;
        for (String opt : options) {
            if (opt.toLowerCase().startsWith(lowerCurrent)) {
                offsetBuilder.suggest(opt);
                // Registry key lists can be long, so matching stops after 100 suggestions.
                if (++count >= MAX_SUGGESTIONS) break;
            }
        }
        return offsetBuilder.buildFuture();
    }

    public static CompletableFuture<Suggestions> suggestPlayerNames(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {

        // Unlike suggestArgs, the whole remaining text is the prefix and no offset builder is
        // made, so spaces are not treated as word breaks.
        String lower = builder.getRemaining().toLowerCase();
        ctx.getSource().m_81377_().m_6846_().m_11314_()
                .forEach(p -> {
                    String name = p.m_36316_().getName();
                    if (name.toLowerCase().startsWith(lower)) {
                        builder.suggest(name);
                    }
                });
        return builder.buildFuture();
    }

    public static CompletableFuture<Suggestions> suggestTimeInputs(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {

        String lower = builder.getRemaining().toLowerCase();
        // Uses the same time list as suggestArgs, with no cap on matches.
        List<String> options = List.of("1h", "6h", "12h", "1d", "3d", "7d", "30d", DATE_FORMAT.format(new Date()));
        for (String opt : options) {
            if (opt.toLowerCase().startsWith(lower)) {
                builder.suggest(opt);
            }
        }
        return builder.buildFuture();
    }
}
