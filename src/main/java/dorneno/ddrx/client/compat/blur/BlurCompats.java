/*
 * Chooses the backdrop strategy for the running game version through a feature registry, and
 * records whether the last backdrop drawn was flat.
 */
package dorneno.ddrx.client.compat.blur;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

public final class BlurCompats {

    /**
     * Versions from 1.21.2 up get the blur variant, and otherwise the fallback is the flat
     * variant.
     */
    private static final FeatureRegistry<BlurCompat> REGISTRY = FeatureRegistry
            .<BlurCompat>builder("screen-blur-backdrop")
            .add(VersionRange.atLeast("1.21.2"), BlurCompatModern::new,
                    "Modern (vanilla blur post-chain, 1.21.2+)")
            .fallback(BlurCompatNoop::new)
            .build();

    private BlurCompats() {}

    /**
     * Written by each strategy after every backdrop draw; true means the flat fill was used.
     */
    private static volatile boolean lastBackdropWasFlat;

    public static BlurCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }

    public static boolean isUsingFallback() {
        return REGISTRY.isUsingFallback();
    }

    public static boolean lastBackdropWasFlat() {
        return lastBackdropWasFlat;
    }

    public static void noteBackdropDraw(boolean flat) {
        lastBackdropWasFlat = flat;
    }
}
