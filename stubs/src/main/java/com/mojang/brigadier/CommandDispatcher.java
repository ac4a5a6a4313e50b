// Stand-in of Brigadier for the ledger mod (stubs/): only what the mod and its host use.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * Parses input along the command tree: a literal that matches the next word is taken, else the
 * first argument that parses; argument values go into the context for the command.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    private static final class Parse<S> {
        final List<ArgumentBuilder<S, ?>> nodes = new ArrayList<>();
        final List<int[]> ranges = new ArrayList<>();
        final Map<String, Object> arguments = new HashMap<>();
        final List<CommandSyntaxException> errors = new ArrayList<>();
        int cursor;
    }

    private Parse<S> parse(String input, S source) {
        Parse<S> parse = new Parse<>();
        StringReader reader = new StringReader(input);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = null;
            Object value = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!(child instanceof LiteralArgumentBuilder) || !child.getRequirement().test(source)) continue;
                reader.setCursor(start);
                if (((LiteralArgumentBuilder<S>) child).parse(reader) != null) { next = child; break; }
            }
            // Brigadier parses every argument child and prefers a parse that used up the input
            // without errors; here the first child that parses wins, so the order of the then
            // calls decides.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (next != null) break;
                if (child instanceof LiteralArgumentBuilder || !child.getRequirement().test(source)) continue;
                reader.setCursor(start);
                try {
                    value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                    }
                    next = child;
                } catch (CommandSyntaxException e) {
                    parse.errors.add(e);
                }
            }
            if (next == null) { reader.setCursor(start); break; }
            parse.errors.clear();
            parse.nodes.add(next);
            parse.ranges.add(new int[] {start, reader.getCursor()});
            if (!(next instanceof LiteralArgumentBuilder)) parse.arguments.put(next.getName(), value);
            node = next;
            if (reader.canRead()) reader.skip();
        }
        parse.cursor = reader.getCursor();
        return parse;
    }

    /** Runs the command that the whole input names, or throws the error the game shows. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source);
        ArgumentBuilder<S, ?> last = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1);
        if (parse.cursor < input.length()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            throw new CommandSyntaxException(parse.nodes.isEmpty() ? "Unknown or incomplete command, see below for error"
                    : "Incorrect argument for command", input, parse.cursor);
        }
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, parse.cursor);
        }
        return last.getCommand().run(new CommandContext<>(source, parse.arguments));
    }

    /** The completions for the end of the input, from the literals and the suggestion providers. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source);
        int n = parse.nodes.size();
        ArgumentBuilder<S, ?> parent = root;
        int start = 0;
        if (n > 0) {
            int[] last = parse.ranges.get(n - 1);
            if (input.length() > last[1]) {
                parent = parse.nodes.get(n - 1);
                start = last[1] + 1;
            } else {
                parent = n > 1 ? parse.nodes.get(n - 2) : root;
                start = last[0];
            }
        }
        CommandContext<S> context = new CommandContext<>(source, parse.arguments);
        // Brigadier returns a future of Suggestions with text ranges and keeps entries that differ
        // only in case; this list merges them through the case-insensitive set.
        TreeSet<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ArgumentBuilder<S, ?> child : parent.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            result.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, input.length()))).join().getList());
        }
        return new ArrayList<>(result);
    }
}
