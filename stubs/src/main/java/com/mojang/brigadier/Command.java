// Stand-in for Mojang's brigadier Command, written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {

    /** Runs the command; the result is returned by {@link CommandDispatcher#execute}. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
