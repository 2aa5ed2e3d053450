// Stand-in for Mojang's brigadier ArgumentType, written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /** Parses {@code word}, or fails with the message shown to the player. */
    T parse(String word) throws CommandSyntaxException;
}
