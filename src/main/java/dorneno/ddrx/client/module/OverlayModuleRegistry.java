/*
 * Static registry of overlay modules keyed by id. init fills it once with the built-in modules in
 * a fixed order, and later calls return at once. Because the map is a LinkedHashMap, all()
 * iterates in registration order. Lookups go through get, which wraps a miss in an empty Optional,
 * or byId, which returns null on a miss.
 */
package dorneno.ddrx.client.module;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import dorneno.ddrx.client.module.impl.AdaptiveChunksModule;
import dorneno.ddrx.client.module.impl.ArmorModule;
import dorneno.ddrx.client.module.impl.AutoBorderlessFullscreenModule;
import dorneno.ddrx.client.module.impl.AutoWalkModule;
import dorneno.ddrx.client.module.impl.BlockIndicatorModule;
import dorneno.ddrx.client.module.impl.BlockOverlayModule;
import dorneno.ddrx.client.module.impl.CPSModule;
import dorneno.ddrx.client.module.impl.CompassModule;
import dorneno.ddrx.client.module.impl.CoordinatesModule;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import dorneno.ddrx.client.module.impl.CustomChatModule;
import dorneno.ddrx.client.module.impl.CustomGuiModule;
import dorneno.ddrx.client.module.impl.CustomScoreboardModule;
import dorneno.ddrx.client.module.impl.DirectionInfoModule;
import dorneno.ddrx.client.module.impl.DirectionModule;
import dorneno.ddrx.client.module.impl.EffectsModule;
import dorneno.ddrx.client.module.impl.FeatureModules;
import dorneno.ddrx.client.module.impl.FpsModule;
import dorneno.ddrx.client.module.impl.FullbrightModule;
import dorneno.ddrx.client.module.impl.MinimapModule;
import dorneno.ddrx.client.module.impl.MotionBlurModule;
import dorneno.ddrx.client.module.impl.PingModule;
import dorneno.ddrx.client.module.impl.SaturationModule;
import dorneno.ddrx.client.module.impl.ShortcutsModule;
import dorneno.ddrx.client.module.impl.SimpleF5Module;
import dorneno.ddrx.client.module.impl.UsageModule;
import dorneno.ddrx.client.module.impl.VoiceModule;
import dorneno.ddrx.client.module.impl.WASDModule;
import dorneno.ddrx.client.module.impl.WaypointModule;
import dorneno.ddrx.client.module.impl.ZoomModule;

public final class OverlayModuleRegistry {

    /**
     * A module registered again under an existing id replaces the old instance but keeps the
     * original position in iteration order.
     */
    private static final Map<String, OverlayModule> MODULES = new LinkedHashMap<>();
    /**
     * Guards init so the built-in set is registered only once.
     */
    private static boolean initialized = false;

    private OverlayModuleRegistry() {}

    /**
     * Synchronized so two concurrent callers cannot both pass the flag check and register the set
     * twice.
     */
    public static synchronized void init() {
        if (initialized) return;
        // The flag is set before any module is constructed, so if a constructor throws, later init
        // calls do not retry and the registry stays partly filled.
        initialized = true;
        register(new FpsModule());
        register(new PingModule());
        register(new CoordinatesModule());
        register(new MinimapModule());
        register(new WaypointModule());
        register(new DirectionModule());
        register(new DirectionInfoModule());
        register(new AutoWalkModule());
        register(new SaturationModule());
        register(new CompassModule());
        register(new UsageModule());
        register(new BlockIndicatorModule());
        register(new ArmorModule());
        register(new WASDModule());
        register(new CPSModule());
        register(new EffectsModule());
        register(new CrosshairModule());
        register(new SimpleF5Module());
        register(new ZoomModule());
        register(new ShortcutsModule());
        register(new CustomGuiModule());
        register(new CustomScoreboardModule());
        register(new CustomChatModule());
        register(new BlockOverlayModule());
        // Nested classes of FeatureModules are registered like any other module, one instance
        // each.
        register(new FeatureModules.MobOverlay());
        register(new FeatureModules.HitParticles());
        register(new FeatureModules.HitColor());
        register(new FeatureModules.HitIndicator());
        register(new FeatureModules.DamageIndicator());
        register(new MotionBlurModule());
        register(new FeatureModules.VisualSettings());
        register(new FeatureModules.CustomF3());
        register(new FeatureModules.DayNight());
        register(new FeatureModules.SnowyLeaves());
        register(new FeatureModules.MojangScreen());
        register(new FeatureModules.HeldLightModule());
        register(new FeatureModules.LightLevelsModule());
        register(new FullbrightModule());
        register(new AdaptiveChunksModule());
        register(new AutoBorderlessFullscreenModule());
        register(new VoiceModule());
    }

    /**
     * Keys by module.id(), so a duplicate id replaces the earlier module.
     */
    public static void register(OverlayModule module) {
        MODULES.put(module.id(), module);
    }

    /**
     * Empty for an unknown id, and for every id before init has run.
     */
    public static Optional<OverlayModule> get(String id) {
        return Optional.ofNullable(MODULES.get(id));
    }

    /**
     * Returns null for an unknown id.
     */
    public static OverlayModule byId(String id) {
        return MODULES.get(id);
    }

    /**
     * Returns the map's live values view, so it reflects later registrations and keeps
     * registration order.
     */
    public static Collection<OverlayModule> all() {
        return MODULES.values();
    }
}
