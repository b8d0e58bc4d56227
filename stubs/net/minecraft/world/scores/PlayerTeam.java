// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private final TeamColor color;

    public PlayerTeam(TeamColor color) {
        this.color = color;
    }

    public Optional<TeamColor> getColor() {
        return Optional.ofNullable(color);
    }

    /** The stand-in has no team prefixes or suffixes: the name as it is. */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        return name.copy();
    }
}
