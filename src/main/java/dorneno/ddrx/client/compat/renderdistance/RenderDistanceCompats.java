/*
 * Picks the render-distance implementation for the running game version, using the
 * OptionInstance-based one for 1.19 and later and otherwise the no-op. It also reports whether the
 * fallback is in use.
 */
package dorneno.ddrx.client.compat.renderdistance;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolver + introspection for the render-distance facade.
 */
public final class RenderDistanceCompats {

    private static final FeatureRegistry<RenderDistanceCompat> REGISTRY = FeatureRegistry
            .<RenderDistanceCompat>builder("render-distance")
            .add(VersionRange.atLeast("1.19"), RenderDistanceCompatModern::new,
                    "Modern (Options.renderDistance OptionInstance)")
            .fallback(RenderDistanceCompatNoop::new)
            .build();

    private RenderDistanceCompats() {}

    public static RenderDistanceCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }

    /** True if render-distance access is unavailable (no-op fallback active). */
    public static boolean isUsingFallback() {
        // The registry answers this, so callers can spot the no-op without calling isSupported and
        // triggering its warning.
        return REGISTRY.isUsingFallback();
    }
}
