/*
 * Drives a zoom key. Each tick the module reads its keybind and mode, then starts, stops or
 * adjusts a zoom whose state lives in the static ZoomFovController, which owns the FOV blend and
 * the release handshake. Starting captures the game's FOV option as the base and the configured
 * default FOV as the target. Stopping either asks the controller for a smooth release, which the
 * controller reports back through consumePendingFinish so tick can clear it, or clears it at once.
 * While zoomed, vertical scroll moves the target FOV, and the module draws nothing.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.zoom.ZoomFovCompats;
import dorneno.ddrx.client.compat.zoom.ZoomFovMixinBridge;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.input.ScrollInput;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

public final class ZoomModule extends OverlayModule {

    /**
     * The order matters to cycleMode. tick treats any stored mode other than "HOLD" as toggle.
     */
    private static final List<String> MODES = List.of("TOGGLE", "HOLD");
    /**
     * Lower clamp for scroll zoom; it matches the 10 minimum of the default FOV slider.
     */
    private static final float MIN_ZOOM_FOV = 10f;
    /**
     * Degrees of FOV per unit of vertical scroll.
     */
    private static final float SCROLL_STEP = 2f;
    /**
     * Key state at the end of the previous tick, used for the toggle-mode press edge.
     */
    private boolean wasDown;
    /**
     * Set by startZoom and cleared as soon as a stop begins. During a smooth release it is already
     * false while the controller is still active.
     */
    private boolean zoomActive;
    /**
     * Compared by identity. A different player object, or none, resets the zoom before any key
     * handling.
     */
    private Object lastPlayer;

    public ZoomModule() {
        super("zoom");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.zoom.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.zoom.description");
    }

    @Override
    public ModuleAvailability availability() {
        // The module is reported unavailable when the FOV compat layer says the running game is
        // unsupported.
        if (!ZoomFovCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
    }

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        // Binds C whenever no key is bound, so a cleared binding reverts to C on the next tick.
        ensureDefaultKeybind(cfg);
        // Drain scroll input while not zooming so no stale delta is applied on the next zoom.
        if (!zoomActive) {
            ScrollInput.consumeVertical();
        }
        Minecraft mc = Minecraft.getInstance();
        boolean keyDown = ModuleKeyBind.isBound(cfg) && ModuleKeyBind.isDown(cfg);
        // When disabled, the zoom stops at once and lastPlayer is cleared, so the first enabled
        // tick passes through the player-change reset.
        if (!cfg.enabled) {
            stopZoomImmediate();
            wasDown = keyDown;
            lastPlayer = null;
            return;
        }
        // On a player change the tick only resets and records the key. wasDown takes the raw key
        // state, so a key held across the change does not toggle.
        if (mc.player == null || mc.player != lastPlayer) {
            stopZoomImmediate();
            lastPlayer = mc.player;
            wasDown = keyDown;
            return;
        }
        // Resyncs the module flag when the controller has been cleared.
        if (zoomActive && !ZoomFovController.isActive()) {
            zoomActive = false;
        }
        // A smooth release that renderFov finished during rendering is cleared here.
        if (ZoomFovController.consumePendingFinish()) finishZoomRelease(mc);

        // Only react to the key while no screen is open (and the mouse is grabbed for mouse binds).
        boolean inGame = mc.gui.screen() == null
            && (!ModuleKeyBind.isMouse(cfg) || mc.mouseHandler.isMouseGrabbed());
        boolean down = inGame && keyDown;
        // While a screen is open, an active zoom gets a normal (possibly smooth) stop. wasDown
        // takes the raw key, so a key held through the screen is not read as a new press.
        if (!inGame) {
            if (zoomActive) stopZoom(cfg);
            wasDown = keyDown;
            return;
        }
        String mode = cfg.extraString("mode", "HOLD");
        // HOLD follows the key level each tick, while toggle reacts only to a fresh press.
        if ("HOLD".equals(mode)) {
            if (down && !zoomActive) {
                startZoom(cfg, mc);
            } else if (!down && zoomActive) {
                stopZoom(cfg);
            }
        } else if (down && !wasDown) {
            if (zoomActive) {
                stopZoom(cfg);
            } else {
                startZoom(cfg, mc);
            }
        }

        // Scroll adjusts only while both this module and the controller consider the zoom active.
        if (zoomActive && ZoomFovController.isActive()) {
            applyScrollAdjustment(cfg);
        }

        wasDown = down;
    }

    private void startZoom(ModuleConfig cfg, Minecraft mc) {
        // Only a diagnostic note; the zoom still starts.
        if (!ZoomFovMixinBridge.mixinPresent) {
            DiagnosticsLog.note("Zoom activated but FOV mixin is missing (check Sodium / mixin conflicts)");
        }
        // Drains scroll so wheel movement from before the press does not shift the new zoom.
        ScrollInput.consumeVertical();
        float savedFov = mc.options.fov().get();
        float targetFov = cfg.extraInt("defaultFov", 30);
        boolean smooth = cfg.extraBoolean("smooth", true);
        boolean scrollAdjust = cfg.extraBoolean("scrollAdjust", true);

        // If the controller is still active with smoothing, for example mid-release, the blend
        // continues from its current display FOV instead of jumping to the base.
        ZoomFovController.activate(savedFov, targetFov, smooth, scrollAdjust);
        zoomActive = true;
    }

    private void stopZoom(ModuleConfig cfg) {
        if (!zoomActive) return;
        boolean smooth = cfg.extraBoolean("smooth", true);
        if (smooth) {
            // Start the smooth release; the controller blends back and flags when it is done.
            ZoomFovController.beginRelease();
            // The controller stays active until its blend returns to the vanilla FOV; tick then
            // clears it through consumePendingFinish.
            zoomActive = false;
        } else {
            finishZoomRelease(Minecraft.getInstance());
        }
    }

    private void stopZoomImmediate() {
        // Also catches a smooth release in progress, where zoomActive is already false but the
        // controller is active, and ends it at once.
        if (!zoomActive && !ZoomFovController.isActive()) return;
        finishZoomRelease(Minecraft.getInstance());
    }

    private void resetState() {
        zoomActive = false;
        ZoomFovController.clear();
    }

    private void finishZoomRelease(Minecraft mc) {
        resetState();
    }

    private void applyScrollAdjustment(ModuleConfig cfg) {
        if (!cfg.extraBoolean("scrollAdjust", true)) {
            ScrollInput.consumeVertical();
            return;
        }
        double scroll = ScrollInput.consumeVertical();
        if (scroll == 0.0) return;
        // The ceiling is the saved base FOV, or 70 when no positive base is known. Positive scroll
        // narrows the FOV: a target of 30 with scroll 1 gives 28, and with scroll -3 gives 36,
        // always clamped to 10..ceiling.
        float maxFov = ZoomFovController.baseFov() > 0f ? ZoomFovController.baseFov() : 70f;
        float next = Mth.clamp(ZoomFovController.targetFov() - (float) scroll * SCROLL_STEP, MIN_ZOOM_FOV, maxFov);
        ZoomFovController.adjustTarget(next);
    }

    private static void ensureDefaultKeybind(ModuleConfig cfg) {
        if (!ModuleKeyBind.isBound(cfg)) ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_C, false);
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int keyRowY = host.nextRowY();
        host.label(Component.translatable("dorneno.keybind.label"), keyRowY);
        // The button is narrowed by toggleWidth + 8, leaving that space empty at the row's right
        // end.
        host.addRow(new PillButton(host.rowX(), keyRowY, host.rowWidth() - host.toggleWidth() - 8, host.widgetHeight(),
            ModuleKeyBind.label(cfg), () -> Minecraft.getInstance().gui.setScreen(
                new KeyCaptureScreen(Minecraft.getInstance().gui.screen(), (key, mouse) -> ModuleKeyBind.save(cfg, key, mouse)))));

        // The stepper's label is a supplier, so it is re-read after each cycle.
        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            () -> modeLabel(cfg.extraString("mode", "HOLD")),
            () -> cycleMode(cfg, 1), () -> cycleMode(cfg, -1)));

        int smoothRowY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.zoom.smooth"), smoothRowY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), smoothRowY,
            host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("smooth", true),
            value -> cfg.setExtra("smooth", value.booleanValue())));

        int scrollRowY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.zoom.scroll"), scrollRowY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), scrollRowY,
            host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("scrollAdjust", true),
            value -> cfg.setExtra("scrollAdjust", value.booleanValue())));

        // Slider from 10 to 70 in steps of 1, stored as int under defaultFov and read by startZoom
        // as the initial target.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            10, 70, 1, cfg.extraInt("defaultFov", 30),
            value -> Component.translatable("dorneno.module.zoom.default_fov", value.intValue()),
            value -> cfg.setExtra("defaultFov", (int) value)));
    }

    private static void cycleMode(ModuleConfig cfg, int direction) {
        // indexOf gives -1 for an unknown mode, and floorMod maps both -1+1 and -1-1 to 0, which
        // is TOGGLE. From HOLD (index 1), either direction also gives 0, so with two modes every
        // step flips the mode.
        int index = MODES.indexOf(cfg.extraString("mode", "HOLD"));
        cfg.setExtra("mode", MODES.get(Math.floorMod(index + direction, MODES.size())));
    }

    /**
     * As in tick, every value except "HOLD" is labelled as toggle.
     */
    private static Component modeLabel(String mode) {
        return Component.translatable("dorneno.module.zoom.mode").append(": ")
            .append(Component.translatable("HOLD".equals(mode)
                ? "dorneno.shortcuts.mode.hold" : "dorneno.shortcuts.mode.toggle"));
    }
}
