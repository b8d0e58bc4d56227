/*
 * Picks one liquid glass backend for the detected game version through a feature registry and
 * caches it. When the registry has no version match, it falls back to the no-op backend.
 */
package dorneno.ddrx.client.compat.liquidglass;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;

/**
 * Resolves the version-specific liquid glass backend.
 */
public final class LiquidGlassCompats {
    private static final FeatureRegistry<LiquidGlassCompat> REGISTRY =
            FeatureRegistry.<LiquidGlassCompat>builder("liquid-glass")
                    .fallback(LiquidGlassCompatNoop::new)
                    .build();

    private static LiquidGlassCompat delegate;

    private LiquidGlassCompats() {
    }

    public static LiquidGlassCompat get() {
        if (delegate == null) {
            // Resolved on the first call and kept in delegate, so every later call returns the
            // same instance.
            delegate = REGISTRY.resolve(GameVersionDetector.current());
        }
        return delegate;
    }

    public static boolean isUsingFallback() {
        // Asks the registry for its fallback flag directly instead of checking the cached
        // delegate.
        return REGISTRY.isUsingFallback();
    }
}
