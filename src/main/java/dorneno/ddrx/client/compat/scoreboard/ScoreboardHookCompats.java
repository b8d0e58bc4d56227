/*
 * Resolves the scoreboard hook for the detected game version: the NeoForge GUI-layer wrapper for
 * 1.20 and later, and otherwise the no-op that leaves vanilla's sidebar in place.
 */
package dorneno.ddrx.client.compat.scoreboard;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Resolver for the scoreboard HUD hook. */
public final class ScoreboardHookCompats {

    private static final FeatureRegistry<ScoreboardHookCompat> REGISTRY = FeatureRegistry
            .<ScoreboardHookCompat>builder("scoreboard-hook")
            .add(VersionRange.atLeast("1.20"), ScoreboardHookCompatModern::new,
                    "NeoForge GUI layer")
            .fallback(ScoreboardHookCompatNoop::new)
            .build();

    private ScoreboardHookCompats() {}

    /**
     * Resolution happens on each call, and install must still be called on the result before
     * isSupported reports true.
     */
    public static ScoreboardHookCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
