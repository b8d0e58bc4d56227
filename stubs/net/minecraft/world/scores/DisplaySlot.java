// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

public enum DisplaySlot {
    SIDEBAR, TEAM_RED, TEAM_BLUE
}
