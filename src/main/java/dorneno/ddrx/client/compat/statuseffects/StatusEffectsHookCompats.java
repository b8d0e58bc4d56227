/*
 * Picks the status-effect hook for the running game version: 1.20 and later wrap the vanilla GUI
 * effects layer, and anything else gets the no-op fallback, which only logs a warning.
 */
package dorneno.ddrx.client.compat.statuseffects;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Registry entry point for the version-specific status-effect hook. */
public final class StatusEffectsHookCompats {

    private static final FeatureRegistry<StatusEffectsHookCompat> REGISTRY =
            FeatureRegistry.<StatusEffectsHookCompat>builder("status-effects-hook")
                    .add(VersionRange.atLeast("1.20"), StatusEffectsHookCompatModern::new, "NeoForge GUI layer")
                    .fallback(StatusEffectsHookCompatNoop::new)
                    .build();

    private StatusEffectsHookCompats() {}

    public static StatusEffectsHookCompat get() {
        // Call install() on the result before trusting isSupported(), since the modern hook
        // reports true only once installed.
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
