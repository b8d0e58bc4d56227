// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.storage;

/** A place inside a world's save folder; only the folder itself is named by the mod. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource();

    private LevelResource() {
    }
}
