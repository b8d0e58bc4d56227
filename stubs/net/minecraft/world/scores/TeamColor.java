// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

public enum TeamColor {
    RED(DisplaySlot.TEAM_RED),
    BLUE(DisplaySlot.TEAM_BLUE);

    private final DisplaySlot displaySlot;

    TeamColor(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public DisplaySlot displaySlot() {
        return displaySlot;
    }
}
