// Small working replacement for Brigadier: only what the DorneNo mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Holds the registered command trees and runs typed commands (without the leading slash). */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses input against the trees and runs the matching command; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(roots, reader, arguments);
        return command.run(new CommandContext<>(arguments));
    }

    /** Tries each child in turn; arguments found on the matching path are added to args. */
    private Command<S> find(List<ArgumentBuilder<S, ?>> children, StringReader reader, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (ArgumentBuilder<S, ?> child : children) {
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument",
                            reader.getString(), reader.getCursor());
                }
                Map<String, Object> path = new HashMap<>(args);
                if (child instanceof RequiredArgumentBuilder) {
                    path.put(child.getName(), value);
                }
                Command<S> command;
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw new CommandSyntaxException("Unknown or incomplete command",
                                reader.getString(), reader.getCursor());
                    }
                    command = child.getCommand();
                } else {
                    reader.skip();
                    command = find(child.getArguments(), reader, path);
                }
                args.putAll(path);
                return command;
            } catch (CommandSyntaxException e) {
                // Report the failure that got furthest into the input.
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
            }
        }
        throw best != null ? best
                : new CommandSyntaxException("Unknown or incomplete command", reader.getString(), start);
    }
}
