// Stand-in for Mojang's brigadier CommandDispatcher, written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    /** Adds a top-level command; one already registered under the same name is merged. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses {@code input} (without a leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            throw new CommandSyntaxException("Unknown command");
        }
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Input is split on runs of spaces, one word per node, so quoted or multi-word arguments
        // cannot parse, unlike brigadier's reader-based parsing.
        for (String word : trimmed.split(" +")) {
            node = step(node, word, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The visible child of {@code node} that takes {@code word}. */
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral() && literal.canUse(source)) {
            return literal;
        }
        if (node == root) {
            throw new CommandSyntaxException("Unknown command");
        }
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() || !child.canUse(source)) {
                continue;
            }
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw firstError != null ? firstError : new CommandSyntaxException("Incorrect argument for command");
    }
}
