/*
 * Picks the crosshair hook for the running game version: the GUI-layer hook for versions
 * VersionRange.atLeast("1.20") accepts, the no-op otherwise.
 */
package dorneno.ddrx.client.compat.crosshair;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

public final class CrosshairHookCompats {
    private static final FeatureRegistry<CrosshairHookCompat> REGISTRY =
            FeatureRegistry.<CrosshairHookCompat>builder("crosshair-hook")
                    .add(VersionRange.atLeast("1.20"), CrosshairHookCompatModern::new,
                            "NeoForge GUI layer")
                    .fallback(CrosshairHookCompatNoop::new)
                    .build();

    private CrosshairHookCompats() {}

    /**
     * Resolves against the version detected now; callers should check isSupported after install.
     */
    public static CrosshairHookCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
