// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.tags;

/** A named tag; membership is declared by the block or item itself. */
public record TagKey<T>(String name) {
}
