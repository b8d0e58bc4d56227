// Small working replacement for Brigadier: only what the DorneNo mod calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** The parsed arguments of the command being run (the source is not kept: the mod never reads it). */
public class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // int.class always fails here; Brigadier wraps primitive classes first.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName()
                    + ", not " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
