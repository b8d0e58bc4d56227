// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft;

public final class SharedConstants {
    private static final GameVersion CURRENT = new GameVersion("26.1.2");

    private SharedConstants() {
    }

    public static GameVersion getCurrentVersion() {
        return CURRENT;
    }

    public record GameVersion(String name) {
    }
}
