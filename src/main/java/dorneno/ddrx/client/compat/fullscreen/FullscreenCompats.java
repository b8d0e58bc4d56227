/*
 * Maps the detected game version to a borderless-fullscreen support check, using the
 * window-adapter check from 1.20 up and the no-op otherwise.
 */
package dorneno.ddrx.client.compat.fullscreen;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Entry point for querying borderless-fullscreen availability.
 */
public final class FullscreenCompats {
    private static final FeatureRegistry<FullscreenCompat> REGISTRY =
        FeatureRegistry.<FullscreenCompat>builder("borderless-fullscreen")
            .add(VersionRange.atLeast("1.20"), FullscreenCompatModern::new,
                "Native window adapter (1.20+)")
            .fallback(FullscreenCompatNoop::new)
            .build();

    private FullscreenCompats() {}

    /**
     * Call isSupported on the result before FullscreenManager.get, whose cast depends on it.
     */
    public static FullscreenCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
