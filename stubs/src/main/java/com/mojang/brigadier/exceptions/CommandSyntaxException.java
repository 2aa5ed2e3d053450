// Stand-in for Mojang's brigadier CommandSyntaxException, written from this mod's calls.
package com.mojang.brigadier.exceptions;

/** A command that could not be parsed or run; {@link #getMessage()} is the text shown to the player. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
