package dorneno.ddrx.client.compat.gamma;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Picks the brightness override for the running game version. */
public final class GammaCompats {
    /**
     * From 1.21.2 on, the modern override is used. Older versions get the no-op, which reports
     * unsupported and never overrides.
     */
    private static final FeatureRegistry<GammaCompat> REGISTRY = FeatureRegistry
            .<GammaCompat>builder("gamma-override")
            .add(VersionRange.atLeast("1.21.2"), GammaCompatModern::new,
                    "Modern (lightmap render state brightness)")
            .fallback(GammaCompatNoop::new)
            .build();

    private static GammaCompat delegate;

    private GammaCompats() {}

    /** Resolved once and kept: the tick writes the override that the lightmap hook reads. */
    public static GammaCompat get() {
        // The version is read on the first call only.
        if (delegate == null) {
            delegate = REGISTRY.resolve(GameVersionDetector.current());
        }
        return delegate;
    }
}
