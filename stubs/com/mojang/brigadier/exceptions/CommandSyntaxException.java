// Small working replacement for Brigadier: only what the DorneNo mod calls.
package com.mojang.brigadier.exceptions;

/** A command that could not be parsed or run; getMessage() includes where in the input. */
public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": "
                + input.substring(Math.max(0, cursor - 10), Math.min(cursor, input.length())) + "<--[HERE]");
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }
}
