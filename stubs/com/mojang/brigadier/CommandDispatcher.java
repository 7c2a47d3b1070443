// Stand-in for Mojang's brigadier (no game here): holds the command tree, parses, runs and completes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command; registering a literal again merges it into the one already there. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the node the input ends on; throws when the input was not all read or ends nowhere runnable. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String text = parse.getContext().getNodes().isEmpty() ? "Unknown or incomplete command" : "Incorrect argument for command";
            throw CommandSyntaxException.at(text, reader, reader.getCursor());
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) {
            throw CommandSyntaxException.at("Unknown or incomplete command", reader, reader.getCursor());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, root));
    }

    // Tries the node's children on the token at the cursor; each one that reads it goes on with its own children.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContextBuilder<S> childContext = context.copy();
            StringReader childReader = new StringReader(reader);
            try {
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() != SEPARATOR) {
                    throw CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data",
                        childReader, childReader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            childContext.withCommand(child.getCommand());
            if (!childReader.canRead()) {
                potentials.add(new ParseResults<>(childContext, childReader, Map.of()));
                continue;
            }
            // Brigadier only goes on to the children when at least two characters remain, and when
            // none of them reads the next token it leaves the cursor after the separator. This
            // stub goes on after a single trailing space and steps back to the separator.
            int separator = childReader.getCursor();
            childReader.skip();
            ParseResults<S> sub = parseNodes(child, childReader, childContext);
            if (sub.getContext().getNodes().size() == childContext.getNodes().size()) {
                // No child read the next token: stop before the separator, keeping why.
                childReader.setCursor(separator);
                sub = new ParseResults<>(childContext, childReader, sub.getExceptions());
            }
            potentials.add(sub);
        }
        if (potentials.isEmpty()) {
            return new ParseResults<>(context, reader, errors);
        }
        ParseResults<S> best = potentials.get(0);
        for (ParseResults<S> candidate : potentials) {
            // Strict less-than keeps the first of equally ranked results, so child order breaks
            // ties. The rank puts input read to the end before leftover input and, within each,
            // results without errors before those with them, the same order brigadier sorts its
            // candidates in.
            if (rank(candidate) < rank(best)) {
                best = candidate;
            }
        }
        return best;
    }

    private int rank(ParseResults<S> result) {
        return (result.getReader().canRead() ? 2 : 0) + (result.getExceptions().isEmpty() ? 0 : 1);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /**
     * Completions for the token under the cursor: the children of the last node that ended before it,
     * literals by name and arguments by their suggestion provider, keeping those that start with
     * what is typed (ignoring case).
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> contextBuilder = parse.getContext();
        String input = parse.getReader().getString().substring(0, cursor);
        CommandNode<S> parent = root;
        int start = 0;
        for (ParsedCommandNode<S> parsed : contextBuilder.getNodes()) {
            if (parsed.getRange().getEnd() >= cursor) {
                break;
            }
            parent = parsed.getNode();
            start = parsed.getRange().getEnd() + 1;
        }
        CommandContext<S> context = contextBuilder.build(input);
        String remaining = input.substring(start).toLowerCase();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException e) {
                // a provider that fails offers nothing
            }
        }
        StringRange range = new StringRange(start, cursor);
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(ignored -> {
            Set<String> texts = new LinkedHashSet<>();
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion suggestion : future.join().getList()) {
                    // Brigadier's dispatcher leaves prefix matching to each node and sorts the
                    // merged suggestions ignoring case. This stub filters here, drops repeated
                    // texts, gives each suggestion the range start..cursor and keeps the order
                    // that children and providers give.
                    if (suggestion.getText().toLowerCase().startsWith(remaining)) {
                        texts.add(suggestion.getText());
                    }
                }
            }
            List<Suggestion> list = new ArrayList<>();
            for (String text : texts) {
                list.add(new Suggestion(range, text));
            }
            return new Suggestions(range, list);
        });
    }
}
