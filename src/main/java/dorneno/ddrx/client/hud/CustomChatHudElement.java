/*
 * Draws Custom Chat while the chat screen is open, and hides the vanilla chat layer whenever the
 * custom_chat module is enabled and available. installVanillaChatHook wraps the vanilla layer once
 * during setup. extractRenderState runs each frame, measures the module and anchors it near the
 * bottom-left corner.
 */
package dorneno.ddrx.client.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomChatModule;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.platform.ClientEvents;

/**
 * Draws Custom Chat while the chat screen is open and the regular HUD pass is skipped.
 */
public final class CustomChatHudElement {
    /**
     * Wraps the vanilla chat layer so it is skipped while Custom Chat is on and available, which
     * draws the chat itself. Must run before the GUI layers are registered.
     */
    public static void installVanillaChatHook() {
        ClientEvents.wrapHudLayer(VanillaGuiLayers.CHAT, original -> (graphics, deltaTracker) -> {
            OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
            // The module is looked up on every frame, so toggling it takes effect without
            // reinstalling the hook, and a missing module falls back to vanilla chat.
            if (module != null && module.config().enabled && module.availability().isAvailable()) return;
            original.render(graphics, deltaTracker);
        });
    }

    public void extractRenderState(GuiGraphicsExtractor gfx, DeltaTracker tickCounter) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.overlay() != null) {
            return;
        }
        // A frame that the regular HUD pass already draws is left to it, so chat is never drawn
        // twice.
        if (InGameHudVisibility.shouldRender(mc)) {
            return;
        }
        if (!(mc.gui.screen() instanceof ChatScreen)) {
            if (mc.gui.screen() instanceof OverlayEditorScreen) {
                return;
            }
            return;
        }
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        if (!(module instanceof CustomChatModule chat) || !module.config().enabled || !module.availability().isAvailable()) {
            return;
        }
        ModuleConfig cfg = chat.config();
        CustomChatRenderer.ensureDefaults(cfg);
        Font font = mc.font;
        int screenH = gfx.guiHeight();
        ModuleSize size = chat.measureHud(font, cfg);
        int contentW = Math.max(0, size.width());
        int contentH = Math.max(0, size.height());
        // A zero width or height draws nothing.
        if (contentW <= 0 || contentH <= 0) {
            return;
        }
        int x = 4;
        // Bottom-anchored: with a 240-high GUI and 100-high content, y = 240 - 30 - 100 = 110,
        // which leaves 30 pixels below the chat.
        int y = screenH - 30 - contentH;
        CustomChatRenderer.renderForOpenChat(gfx, font, x, y, cfg);
    }
}
