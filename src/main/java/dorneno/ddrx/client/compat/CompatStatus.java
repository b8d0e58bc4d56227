/*
 * Gathers compatibility problems into one notice for the player: a degraded render backend, a blur
 * fallback for GUI screens, and overlay modules reported unavailable. Each problem adds a
 * translated segment, and the notice is null when there are none. The first notice that gets built
 * is also written to the diagnostics log.
 */
package dorneno.ddrx.client.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

public final class CompatStatus {

    /**
     * Set on the first non-null notice, so later notices are not logged even if their text has
     * changed.
     */
    private static boolean loggedNotice;

    private CompatStatus() {}

    public static boolean shouldWarnPlayer() {
        return buildNoticeText() != null;
    }

    public static String buildNoticeText() {
        List<String> segments = new ArrayList<>();
        if (RenderBackendProbe.isDegraded()) {
            segments.add(Component
                    .translatable("dorneno.pause.compat.render_backend", RenderBackendProbe.describe())
                    .getString());
        }
        if (hasGuiShaderFallback()) {
            segments.add(Component.translatable("dorneno.pause.compat.gui_shader_fallback").getString());
        }
        List<String> modules = unavailableModuleNames();
        if (!modules.isEmpty()) {
            segments.add(Component
                    .translatable("dorneno.pause.compat.modules_deactivated", String.join(", ", modules))
                    .getString());
        }
        // Null means there is nothing to warn about, and shouldWarnPlayer and DiagnosticsLog.dump
        // rely on that.
        if (segments.isEmpty()) {
            return null;
        }
        // For example, segments A and B give "A, B.".
        String notice = String.join(", ", segments) + ".";
        if (!loggedNotice) {
            loggedNotice = true;
            DiagnosticsLog.note(notice);
        }
        return notice;
    }

    public static boolean hasGuiShaderFallback() {
        DorneNoConfig cfg = ConfigManager.get();
        // Only counts when blur is enabled in the config.
        return cfg.blurEnabled
                && (BlurCompats.isUsingFallback() || !RenderBackendProbe.supportsScreenBlur());
    }

    private static List<String> unavailableModuleNames() {
        // The registry is initialised before it is listed.
        OverlayModuleRegistry.init();
        List<String> names = new ArrayList<>();
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.availability().isAvailable()) {
                names.add(module.displayName().getString());
            }
        }
        return names;
    }
}
