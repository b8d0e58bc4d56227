/*
 * Chooses the FPS source for the detected game version, using the mixin-based reader from 1.20 up
 * and the no-op otherwise.
 */
package dorneno.ddrx.client.compat.fps;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

public final class FpsAccessCompats {
    private static final FeatureRegistry<FpsAccessCompat> REGISTRY =
            FeatureRegistry.<FpsAccessCompat>builder("fps-access")
                    .add(VersionRange.atLeast("1.20"), FpsAccessCompatModern::new,
                            "Modern (Minecraft.fps field, 1.20+)")
                    .fallback(FpsAccessCompatNoop::new)
                    .build();

    private FpsAccessCompats() {}

    /**
     * The result can be the no-op, so check isSupported before trusting currentFps.
     */
    public static FpsAccessCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
