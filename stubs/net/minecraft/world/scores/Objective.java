// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Objective {
    private final Scoreboard scoreboard;
    private final Component displayName;

    public Objective(Scoreboard scoreboard, Component displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /**
     * Always returns the fallback, unlike vanilla, which returns the objective's own number format
     * when one is set.
     */
    public NumberFormat numberFormatOrDefault(NumberFormat fallback) {
        return fallback;
    }
}
