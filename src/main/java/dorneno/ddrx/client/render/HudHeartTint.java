package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomGuiModule;

/** Recolors vanilla HUD heart sprites when Custom GUI owns the hotbar tint. */
public final class HudHeartTint {

    private HudHeartTint() {
    }

    /** Call when Custom GUI color settings change. */
    public static void clearCache() {
        GuiSpriteRecolor.clearCache();
    }

    /**
     * Blits a recolored heart sprite when Custom GUI is enabled and heart tint is set.
     *
     * @return true if Custom GUI handled the heart (caller must not draw vanilla sprite)
     */
    public static boolean consume(
            GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height
    ) {
        return consume(gfx, sprite, x, y, width, height, false);
    }

    /** Config preview variant; ignores whether Custom GUI is enabled. */
    public static boolean consumePreview(
            GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height
    ) {
        return consume(gfx, sprite, x, y, width, height, true);
    }

    private static boolean consume(
            GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height,
            boolean preview
    ) {
        if (sprite == null || width <= 0 || height <= 0) {
            return false;
        }
        String path = sprite.getPath();
        if (!path.startsWith("hud/heart/")) {
            return false;
        }
        // The registry entry for id custom_gui is cast to CustomGuiModule.
        CustomGuiModule module = (CustomGuiModule) OverlayModuleRegistry.byId("custom_gui");
        if (module == null) {
            return false;
        }
        ModuleConfig cfg = module.config();
        if (!preview && !cfg.enabled) {
            return false;
        }

        String name = path.substring("hud/heart/".length());
        // Container, poisoned and withered hearts are always left to vanilla.
        if (name.startsWith("container") || name.contains("poisoned") || name.contains("withered")) {
            return false;
        }
        // Frozen hearts draw the tinted base heart underneath, then return false so the vanilla
        // frozen overlay still draws on top.
        if (name.startsWith("frozen")) {
            int heart = CustomGuiModule.heartColor(cfg);
            // These constants are the untinted defaults, so an unchanged colour leaves vanilla
            // drawing.
            if (heart != 0xFFFF4C4C) {
                Identifier under = Identifier.withDefaultNamespace(
                        "hud/heart/" + name.replace("frozen_", "")
                );
                GuiSpriteRecolor.blit(gfx, under, x, y, width, height, heart);
            }
            return false;
        }
        if (name.startsWith("absorbing")) {
            int gold = CustomGuiModule.goldHeartColor(cfg);
            if (gold == 0xFFFFD147) {
                return false;
            }
            return GuiSpriteRecolor.blit(gfx, sprite, x, y, width, height, gold);
        }

        int heart = CustomGuiModule.heartColor(cfg);
        if (heart == 0xFFFF4C4C) {
            return false;
        }
        return GuiSpriteRecolor.blit(gfx, sprite, x, y, width, height, heart);
    }
}
