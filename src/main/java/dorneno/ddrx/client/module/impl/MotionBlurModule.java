package dorneno.ddrx.client.module.impl;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;

/**
 * Settings-only module with no HUD output; it only exposes an intensity slider and reports whether
 * the motion blur backend can run.
 */
public final class MotionBlurModule extends OverlayModule {

    public MotionBlurModule() { super("motion_blur"); }

    @Override public boolean isHudElement() { return false; }

    @Override public Component displayName() { return Component.translatable("dorneno.module.motion_blur.name"); }
    @Override public Component description() { return Component.translatable("dorneno.module.motion_blur.description"); }

    @Override public ModuleAvailability availability() {
        // A concrete failure reason from the compat layer takes priority and is shown verbatim
        // after the "Motion Blur: " prefix.
        String failure = MotionBlurCompats.get().failureReason();
        if (failure != null) return ModuleAvailability.unavailable(Component.literal("Motion Blur: " + failure));
        // A fallback backend counts as unavailable. The render backend probe's reason is preferred
        // over the generic version message.
        if (MotionBlurCompats.isUsingFallback() || !MotionBlurCompats.get().isSupported()) {
            if (!RenderBackendProbe.supportsMotionBlur())
                return ModuleAvailability.unavailable(RenderBackendProbe.unavailableReason());
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override public ModuleSize measure(Font font, ModuleConfig cfg) { return new ModuleSize(0, 0); }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int x, int y, ModuleConfig cfg) {}

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // Intensity is stored as an integer percentage from 0 to 100 in steps of 1, defaulting to
        // 50 when unset.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                0, 100, 1, cfg.extraInt("intensity", 50),
                v -> Component.translatable("dorneno.module.motion_blur.intensity", v.intValue()),
                v -> cfg.setExtra("intensity", (int) v)));
    }
}
