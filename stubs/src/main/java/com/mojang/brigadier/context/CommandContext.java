// Stand-in for Mojang's brigadier CommandContext, written from this mod's calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source and the parsed arguments handed to a {@link com.mojang.brigadier.Command}. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    /** The full command line as typed. */
    public String getInput() {
        return input;
    }

    /** The parsed value of argument {@code name}; fails if there is none or it has another type. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
