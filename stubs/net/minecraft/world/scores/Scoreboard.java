// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.List;

/** The stand-in server sends no teams, objectives or scores. */
public class Scoreboard {
    public PlayerTeam getPlayersTeam(String owner) {
        return null;
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return null;
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return List.of();
    }
}
