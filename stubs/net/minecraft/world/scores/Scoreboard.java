// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;

/** No teams. Objectives, display slots and scores are whatever the stand-in server (a test or a /scoreboard command) sets. */
public class Scoreboard {
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();
    private final Map<String, Objective> objectives = new HashMap<>();

    /**
     * Always null: no owner is on a team, unlike Minecraft.
     */
    public PlayerTeam getPlayersTeam(String owner) {
        return null;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /**
     * A taken name is replaced here; Minecraft throws instead.
     */
    public Objective addObjective(String name, Component displayName) {
        Objective objective = new Objective(this, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayObjectives.get(slot);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) {
            displayObjectives.remove(slot);
        } else {
            displayObjectives.put(slot, objective);
        }
    }

    /** The stand-in for the server's score updates: sets the owner's score on the objective. */
    public void setPlayerScore(String owner, Objective objective, int value) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, value);
    }

    /** The objective's scores in the order they were first set. */
    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> entries = new ArrayList<>();
        scores.getOrDefault(objective, Map.of()).forEach((owner, value) -> entries.add(new PlayerScoreEntry(owner, value)));
        return entries;
    }
}
