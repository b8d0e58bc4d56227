// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.numbers.NumberFormat;

public record PlayerScoreEntry(String owner, int value) {
    public Component ownerName() {
        return Component.literal(owner);
    }

    /** Owners starting with '#' are hidden, as in vanilla. */
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    /**
     * No per-score format: always the given one.
     */
    public MutableComponent formatValue(NumberFormat format) {
        return format.format(value);
    }
}
