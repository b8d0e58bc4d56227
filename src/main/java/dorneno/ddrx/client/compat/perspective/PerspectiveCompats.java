/*
 * Chooses the perspective implementation for the detected game version: CameraType for 1.13 and
 * later, the reflective int field for 1.8.9 to 1.12.2, and otherwise the no-op.
 */
package dorneno.ddrx.client.compat.perspective;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Resolver for the perspective facade. */
public final class PerspectiveCompats {

    private static final FeatureRegistry<PerspectiveCompat> REGISTRY = FeatureRegistry
            .<PerspectiveCompat>builder("perspective-control")
            .add(VersionRange.atLeast("1.13"), PerspectiveCompatModern::new,
                    "Modern (CameraType, 1.13+)")
            .add(VersionRange.of("1.8.9", "1.12.2"), PerspectiveCompatLegacyReflective::new,
                    "Legacy reflective (thirdPersonView int, 1.8.9-1.12.2)")
            .fallback(PerspectiveCompatNoop::new)
            .build();

    private PerspectiveCompats() {}

    /**
     * Resolves against GameVersionDetector.current() on each call; callers get whatever the
     * registry returns for that version.
     */
    public static PerspectiveCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
