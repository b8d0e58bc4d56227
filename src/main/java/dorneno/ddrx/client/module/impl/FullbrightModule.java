package dorneno.ddrx.client.module.impl;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;

/**
 * Brightness override through the GammaCompats bridge. Renders nothing; pushes
 * the configured brightness each tick while enabled, and clears the override
 * otherwise.
 */
public final class FullbrightModule extends OverlayModule {

    /**
     * Slider and stored values are percentages; tick divides by 100, so the default 400 becomes a
     * gamma override of 4.0.
     */
    public static final int DEFAULT_BRIGHTNESS = 400;
    public static final int MIN_BRIGHTNESS = 100;
    public static final int MAX_BRIGHTNESS = 1500;

    public FullbrightModule() { super("fullbright"); }

    @Override public boolean isHudElement() { return false; }

    @Override public Component displayName() { return Component.translatable("dorneno.module.fullbright.name"); }
    @Override public Component description() { return Component.translatable("dorneno.module.fullbright.description"); }

    @Override public ModuleAvailability availability() {
        // Without a supported gamma backend the module is reported as unavailable.
        if (!GammaCompats.get().isSupported())
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
        return ModuleAvailability.AVAILABLE;
    }

    @Override public ModuleSize measure(Font font, ModuleConfig cfg) { return new ModuleSize(0, 0); }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int x, int y, ModuleConfig cfg) {}

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        if (cfg.enabled && GammaCompats.get().isSupported()) {
            // The stored value is clamped on every read, so an out-of-range config value such as
            // 3000 is applied as 1500, giving 15.0.
            GammaCompats.get().setOverride(clampBrightness(cfg.extraInt("brightness", DEFAULT_BRIGHTNESS)) / 100.0d);
        } else {
            // Clearing runs every tick while disabled or unsupported, so switching the module off
            // removes the override on the next tick.
            GammaCompats.get().setOverride(null);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // The initial position is clamped the same way tick clamps, so the slider never starts
        // outside its 100 to 1500 range; steps are 50.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                MIN_BRIGHTNESS, MAX_BRIGHTNESS, 50.0, clampBrightness(cfg.extraInt("brightness", DEFAULT_BRIGHTNESS)),
                v -> Component.translatable("dorneno.module.fullbright.brightness", v.intValue()),
                v -> cfg.setExtra("brightness", (int) v)));
    }

    private static int clampBrightness(int brightness) {
        return Math.max(MIN_BRIGHTNESS, Math.min(MAX_BRIGHTNESS, brightness));
    }
}
