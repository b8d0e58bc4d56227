// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.commands;

/** Who runs a command; the client-side stand-in carries nothing. */
public class CommandSourceStack {
}
