// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a command line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the command line (without the leading slash) and returns what its command returns. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        // Brigadier also follows redirects and forks; this stub runs only the one command the
        // parse ends on.
        return context.getCommand().run(context);
    }

    /**
     * Matches the input after {@code node} against its children: a literal equal to the next word wins,
     * otherwise each argument child is tried in order. Nodes the source may not use are invisible. When
     * nothing matches, the error that got furthest into the input is thrown.
     */
    private CommandContext<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw reader.error("Unknown or incomplete command");
                    }
                    return new CommandContext<>(source, reader.getString(), childArguments, child.getCommand());
                }
                if (reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                reader.skip();
                return parse(child, reader, source, childArguments);
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        reader.setCursor(start);
        throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
