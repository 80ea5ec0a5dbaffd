// Stand-in for Brigadier's CommandSyntaxException: a parse or argument error with a readable message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position. */
    public String getRawMessage() {
        return message;
    }

    public int getCursor() {
        return cursor;
    }

    /** The message, then where in the input it went wrong, e.g. {@code ... at position 9: biathlon <--[HERE]}. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        int from = Math.max(0, cursor - 10);
        return message + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
