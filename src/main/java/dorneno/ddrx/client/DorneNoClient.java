/*
 * Client-side hub that the platform layer calls into for construction, setup, render, tick,
 * join/leave, resource reload and shutdown, with each piece of work run through SafeRuntime under
 * its own label. The volatile ready flag is set only at the end of onClientSetup, so HUD rendering
 * and both tick entry points do nothing until every install step has run. Each end-of-tick pass
 * drives the GPU reload gate, the feature and IPC ticks, every registered overlay module and the
 * overlay keybind. A small amount of static state drives a one-time fullscreen restore on the
 * title screen, followed by a countdown during which borderless window placement is reasserted.
 */
package dorneno.ddrx.client;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.CloudClientBridge;
import dorneno.ddrx.client.cloudclient.CloudClientPresenceBridge;
import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.cloudclient.ModIpcServer;
import dorneno.ddrx.client.cloudclient.PresenceRosterIPC;
import dorneno.ddrx.client.cloudclient.TitleVideoBackground;
import dorneno.ddrx.client.cloudclient.VoiceLauncherIPC;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.crosshair.CrosshairHookCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.compat.outline.BlockOutlineCompat;
import dorneno.ddrx.client.compat.outline.BlockOutlineCompats;
import dorneno.ddrx.client.compat.scoreboard.ScoreboardHookCompats;
import dorneno.ddrx.client.compat.statuseffects.StatusEffectsHookCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.features.HeldLight;
import dorneno.ddrx.client.features.LightLevels;
import dorneno.ddrx.client.features.PvpFeatures;
import dorneno.ddrx.client.features.WorldLook;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.hud.CustomChatHudElement;
import dorneno.ddrx.client.hud.DorneNoHudElement;
import dorneno.ddrx.client.keybind.DorneNoKeybinds;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.AutoBorderlessFullscreenModule;
import dorneno.ddrx.client.module.impl.SaturationModule;
import dorneno.ddrx.client.module.impl.customchat.CustomChatHistory;
import dorneno.ddrx.client.navigation.AutoWalk;
import dorneno.ddrx.client.navigation.NavigationService;
import dorneno.ddrx.client.navigation.WaypointWorldRenderer;
import dorneno.ddrx.client.render.GpuReloadGate;
import dorneno.ddrx.client.render.GuiSpriteRecolor;
import dorneno.ddrx.client.render.HudHeartTint;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.render.visual.ColorGrade;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Client-only entry: styled HUD, tick dispatch, auto-walk delegation and the
 * CloudClient bridge wiring all hang off this class.
 */
public final class DorneNoClient {
    /**
     * End ticks still to wait before the saved fullscreen mode may be restored; counted down by
     * tickFullscreen only while no restore has happened and a window exists.
     */
    private static int fullscreenRestoreDelay = 60;
    /**
     * One-shot latch: once true, the restore branch in tickFullscreen never runs again for this
     * session.
     */
    private static boolean fullscreenModeRestored;
    /**
     * Remaining end ticks during which borderless placement is reasserted each tick; set to 30
     * after the restore and raised by scheduleBorderlessReassert.
     */
    private static int borderlessReassertTicks;
    /**
     * Volatile so that the write at the end of onClientSetup is visible to whichever thread later
     * calls the render and tick entry points.
     */
    private static volatile boolean ready;
    private static final DorneNoHudElement HUD = new DorneNoHudElement();
    private static final CustomChatHudElement CHAT_HUD = new CustomChatHudElement();

    private DorneNoClient() {}

    /** Lightweight wiring done at mod construction. */
    public static void init() {
        // Resolving the brand here runs detection and logs it once at construction, so every later
        // Branding call reads the cached mode.
        Branding.mode();
        ConfigManager.get();
        RenderBackendProbe.ensureProbed();
        // The three HUD hook installs share one label rather than each having its own.
        SafeRuntime.run("hud-hooks", () -> {
            CrosshairHookCompats.get().install();
            ScoreboardHookCompats.get().install();
            StatusEffectsHookCompats.get().install();
        });
        SafeRuntime.run("custom-chat-hook", CustomChatHudElement::installVanillaChatHook);
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        SafeRuntime.run("commands", () -> NavigationService.registerCommands(dispatcher));
    }

    public static void renderHud(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        if (ready) {
            SafeRuntime.run("hud", () -> HUD.extractRenderState(gfx, delta));
        }
    }

    public static void renderChatHud(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        if (ready) {
            SafeRuntime.run("custom-chat-hud", () -> CHAT_HUD.extractRenderState(gfx, delta));
        }
    }

    /**
     * Tick start runs only auto-walk; all other per-tick work happens in onTickEnd.
     */
    public static void onTickStart() {
        if (ready) {
            SafeRuntime.run("auto-walk", () -> AutoWalk.tick(Minecraft.getInstance()));
        }
    }

    public static void onTickEnd() {
        if (ready) {
            endClientTick(Minecraft.getInstance());
        }
    }

    /**
     * Join clears the disconnect mark that onLeave sets on GpuReloadGate, so the two must stay
     * paired.
     */
    public static void onJoin() {
        SafeRuntime.run("join", () -> {
            Minecraft client = Minecraft.getInstance();
            GpuReloadGate.clearDisconnect();
            CustomChatHistory.get().onWorldJoin();
            CloudClientPresenceBridge.sync(client);
        });
    }

    public static void onLeave() {
        SafeRuntime.run("leave", () -> {
            GpuReloadGate.markDisconnect();
            CustomChatHistory.get().onWorldLeave();
            CloudClientPresenceBridge.clear();
        });
    }

    public static Screen settingsScreen(Screen parent) {
        return new DorneNoSettingsScreen(parent);
    }

    /**
     * The overlay module registry is initialised before ready is set, because endClientTick
     * iterates OverlayModuleRegistry.all() and tickFullscreen looks modules up by id. Ready is set
     * only after the bridge, IPC, outline and waypoint installs, and before the optional smoke
     * test starts.
     */
    public static void onClientSetup() {
        SafeRuntime.run("gpu-effects-init", () -> MotionBlurCompats.get().tryInit());
        OverlayModuleRegistry.init();
        SafeRuntime.run("cloudclient-bridge", CloudClientBridge::bootstrap);
        SafeRuntime.run("cloudclient-presence", CloudClientPresenceBridge::bootstrap);
        SafeRuntime.run("mod-ipc", ModIpcServer::start);
        SafeRuntime.run("block-outline", () -> {
            BlockOutlineCompat outline = BlockOutlineCompats.get();
            if (outline.isSupported()) {
                outline.install();
            }
        });
        SafeRuntime.run("waypoint-world-render", WaypointWorldRenderer::install);
        ready = true;
        startSmokeTestIfPresent();
        DorneNo.LOGGER.info("DorneNo client ready ({}, cloudbridge={})",
                Branding.displayName(), CloudClientBridge.isActive());
    }

    private static void startSmokeTestIfPresent() {
        // Runs only when the JVM is started with -Ddorneno.smoke=true. The class is loaded by name,
        // so a build without it just logs an error.
        if (!Boolean.getBoolean("dorneno.smoke")) return;
        try {
            Class.forName("dorneno.ddrx.smoke.DorneNoSmokeTest")
                    .getMethod("start").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            DorneNo.LOGGER.error("[DorneNo] Smoke test could not start", e);
        }
    }

    public static void onResourceReload() {
        SafeRuntime.run("resource-reload", DorneNoClient::resetAfterReload);
    }

    /**
     * GPU effects are reset immediately only when no world is loaded. With a world loaded,
     * endClientTick performs the reset later, once GpuReloadGate reports a pending reset, the
     * level is null and no quiet period is active.
     */
    private static void resetAfterReload() {
        GpuReloadGate.markReload();
        SaturationModule.clearOutlineCache();
        HudHeartTint.clearCache();
        GuiSpriteRecolor.clearCache();
        SafeRuntime.resetAll();
        if (Minecraft.getInstance().level == null) {
            resetGpuEffects();
        }
    }

    /**
     * Each shutdown step runs under its own label, in the order chat history, presence, IPC
     * server, title video, voice, then GPU effects.
     */
    public static void onShutdown() {
        SafeRuntime.run("shutdown-chat", () -> CustomChatHistory.get().onWorldLeave());
        SafeRuntime.run("shutdown-presence", CloudClientPresenceBridge::clear);
        SafeRuntime.run("shutdown-ipc", ModIpcServer::stop);
        SafeRuntime.run("shutdown-video", TitleVideoBackground::shutdown);
        SafeRuntime.run("shutdown-voice", VoiceLauncherIPC::shutdown);
        SafeRuntime.run("shutdown-gpu", DorneNoClient::resetGpuEffects);
    }

    /**
     * The GPU reload gate is ticked first, so a pending reset is handled before the feature ticks
     * of the same pass; the module loop and the keybind check come last.
     */
    private static void endClientTick(Minecraft client) {
        SafeRuntime.run("gpu-reload-gate", () -> {
            GpuReloadGate.tick();
            // A pending reset is applied only on the title or menu side (no level) and only
            // outside the quiet period, and is cleared before the reset runs.
            if (GpuReloadGate.pendingGpuReset() && client.level == null
                    && !GpuReloadGate.inQuietPeriod()) {
                GpuReloadGate.clearPendingGpuReset();
                resetGpuEffects();
            }
        });
        SafeRuntime.run("navigation", NavigationService::tick);
        SafeRuntime.run("world-look", () -> WorldLook.tick(client));
        SafeRuntime.run("held-light", () -> HeldLight.tick(client));
        SafeRuntime.run("pvp-features", () -> PvpFeatures.tick(client));
        SafeRuntime.run("light-levels", () -> LightLevels.tick(client));
        SafeRuntime.run("cloudclient-language", () -> CloudClientBridge.tickLanguage(client));
        SafeRuntime.run("cloudclient-presence", () -> CloudClientPresenceBridge.tick(client));
        SafeRuntime.run("launcher-notifications",
                () -> LauncherNotificationsIPC.tick(client));
        SafeRuntime.run("presence-roster", () -> PresenceRosterIPC.tick(client));
        SafeRuntime.run("voice-ipc", () -> VoiceLauncherIPC.tick(client));
        SafeRuntime.run("title-video",
                () -> TitleVideoBackground.tickPlaybackForScreen(client.gui.screen()));
        SafeRuntime.run("fullscreen-restore", () -> tickFullscreen(client));
        // Each module gets its own label built from its id, for example
        // "module:auto_borderless_fullscreen".
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            SafeRuntime.run("module:" + module.id(), module::tick);
        }
        SafeRuntime.run("keybinds", () -> {
            DorneNoKeybinds.repairLegacyDefaults(client);
            // The overlay editor opens only when no screen is currently shown; a fresh
            // OverlayEditorScreen is passed to ModuleDetailScreen.resumeOr as the fallback.
            if (DorneNoKeybinds.openOverlay.consumeClick() && client.gui.screen() == null) {
                client.gui.setScreen(ModuleDetailScreen.resumeOr(new OverlayEditorScreen()));
            }
        });
    }

    /**
     * With the initial delay of 60, the first 60 end ticks that see a window decrement the counter
     * to 0. From the 61st tick on, the restore fires on the first tick where the title screen is
     * showing with no overlay, and never again after that. The borderless reassert countdown below
     * runs independently of the restore latch.
     */
    private static void tickFullscreen(Minecraft client) {
        if (!fullscreenModeRestored && client.getWindow() != null) {
            if (fullscreenRestoreDelay > 0) {
                fullscreenRestoreDelay--;
            } else if (client.gui.overlay() == null && client.gui.screen() instanceof TitleScreen) {
                fullscreenModeRestored = true;
                AutoBorderlessFullscreenModule.markWindowReady();
                restoreSavedFullscreenMode(client);
                // byId may return null, so the auto-borderless apply and the 30-tick reassert
                // window happen only when the module is registered.
                AutoBorderlessFullscreenModule autoBorderless = (AutoBorderlessFullscreenModule)
                        OverlayModuleRegistry.byId("auto_borderless_fullscreen");
                if (autoBorderless != null) {
                    autoBorderless.applyIfEnabled();
                    borderlessReassertTicks = 30;
                }
            }
        }
        // Reassertion happens only while the countdown lasts and only when fullscreen handling is
        // supported and the current mode is BORDERLESS; otherwise the ticks simply run out.
        if (borderlessReassertTicks > 0 && client.getWindow() != null) {
            borderlessReassertTicks--;
            if (FullscreenCompats.get().isSupported()
                    && FullscreenManager.get().mode() == FullscreenMode.BORDERLESS) {
                FullscreenManager.get().reassertBorderlessPlacement();
            }
        }
    }

    /**
     * Taking the maximum means a shorter request never cuts short a longer pending window: with 30
     * ticks left, a request for 10 keeps 30, while a request for 50 raises it to 50.
     */
    public static void scheduleBorderlessReassert(int ticks) {
        borderlessReassertTicks = Math.max(borderlessReassertTicks, ticks);
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Motion blur is torn down and then reinitialised within the same guarded block, after the
     * colour-grade and frosted-glass resets.
     */
    private static void resetGpuEffects() {
        SafeRuntime.run("gpu-reset", () -> {
            MotionBlurCompats.get().reset();
            ColorGrade.reset();
            FrostedGpu.reset();
            MotionBlurCompats.get().tryInit();
        });
    }

    /**
     * When the auto-borderless module is enabled, this restore is skipped entirely and that module
     * applies its own mode instead.
     */
    private static void restoreSavedFullscreenMode(Minecraft client) {
        ModuleConfig autoCfg = ConfigManager.get().moduleConfig("auto_borderless_fullscreen");
        if (autoCfg.enabled) {
            return;
        }
        DorneNoConfig cfg = ConfigManager.get();
        // An unrecognised or missing saved name yields null, which falls back to the vanilla
        // fullscreen option: true maps to EXCLUSIVE and false to OFF.
        FullscreenMode saved = FullscreenMode.fromName(cfg.savedFullscreenMode, null);
        if (saved == null) {
            saved = client.options.fullscreen().get()
                    ? FullscreenMode.EXCLUSIVE
                    : FullscreenMode.OFF;
        }
        // OFF is never applied, so a windowed session is left untouched; any other mode is applied
        // only when fullscreen handling is supported.
        if (saved != FullscreenMode.OFF && FullscreenCompats.get().isSupported()) {
            FullscreenManager.get().setFullscreenMode(saved, false);
        }
    }
}
