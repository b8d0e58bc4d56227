// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.storage;

public class LevelSummary {
    private final String levelId;

    public LevelSummary(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelId() {
        return levelId;
    }
}
