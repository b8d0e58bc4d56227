package dorneno.ddrx.client.compat.motionblur;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Picks the motion blur back-end for the running game version. */
public final class MotionBlurCompats {
    /**
     * Versions from 1.21.2 use the render-pass back-end; earlier ones get the no-op, which draws
     * nothing. No state is kept here.
     */
    private static final FeatureRegistry<MotionBlurCompat> REGISTRY = FeatureRegistry
            .<MotionBlurCompat>builder("motion-blur")
            .add(VersionRange.atLeast("1.21.2"), MotionBlurCompatModern::new,
                    "Modern (GPU command API render pass)")
            .fallback(MotionBlurCompatNoop::new)
            .build();

    private MotionBlurCompats() {}

    /** Resolved on every call; the back-ends keep their state in static fields. */
    public static MotionBlurCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }

    public static boolean isUsingFallback() {
        return REGISTRY.isUsingFallback();
    }
}
