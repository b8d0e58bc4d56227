/*
 * Shows an "FPS: n" overlay line whose label and number each take their own configurable colour.
 * The frame rate comes from the FpsAccessCompats seam, which also decides whether the module is
 * available. measure and extractRenderState each ask the seam for the current value.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import dorneno.ddrx.client.compat.fps.FpsAccessCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;

/**
 * FPS counter. The FPS value itself is read through a compat seam, which also reports whether
 * the running version is supported.
 */
public final class FpsModule extends OverlayModule {
    public FpsModule() { super("fps"); }

    @Override public Component displayName() { return Component.literal("FPS"); }

    @Override public Component description() {
        return Component.translatable("dorneno.module.fps.description");
    }

    @Override public ModuleAvailability availability() {
        // When the compat layer reports this version as unsupported, the module is marked
        // unavailable with the version reason.
        if (!FpsAccessCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override public List<ColorSlot> colorSlots() {
        // The default colours here are repeated as fallbacks in extractRenderState and must be
        // kept in step with them.
        return List.of(
                new ColorSlot("label", Component.translatable("dorneno.color.label"), 0xFFAFAFAF),
                new ColorSlot("value", Component.translatable("dorneno.color.value"), 0xFF7EE081));
    }

    private static int currentFps() {
        return FpsAccessCompats.get().currentFps();
    }

    @Override public ModuleSize measure(Font font, ModuleConfig cfg) {
        // The width comes from the plain "FPS: " string plus the number, and the height is one
        // font line.
        return new ModuleSize(font.width("FPS: " + currentFps()), font.lineHeight);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        Style moduleStyle = DorneNoFonts.moduleTextStyle();
        // Both parts start from the module text style, and only the colour differs, taken from the
        // label and value slots.
        MutableComponent text = Component.literal("FPS: ").setStyle(moduleStyle.withColor(cfg.textColor("label", 0xFFAFAFAF)))
                .append(Component.literal(String.valueOf(currentFps())).setStyle(moduleStyle.withColor(cfg.textColor("value", 0xFF7EE081))));
        // The component carries its own colours, so the opaque white passed here is the base
        // colour for the draw call.
        OverlayText.draw(gfx, font, text, x, y, 0xFFFFFFFF, cfg);
    }
}
