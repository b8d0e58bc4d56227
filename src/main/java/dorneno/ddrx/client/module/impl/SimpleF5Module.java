/*
 * Switches the camera perspective from a module keybind, either toggling it on each press or
 * holding it while the key is down. Camera changes go through the PerspectiveCompats
 * implementation, and the module reports itself unavailable when that is the no-op one. The static
 * suppressesVanillaPerspective check reads the same config so the vanilla perspective key can be
 * skipped when both use one key. Mode and target perspective are plain config strings, cycled in
 * the order of MODES and PERSPECTIVES.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.perspective.PerspectiveCompat;
import dorneno.ddrx.client.compat.perspective.PerspectiveCompatNoop;
import dorneno.ddrx.client.compat.perspective.PerspectiveCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.mixin.accessor.KeyMappingAccessor;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

public final class SimpleF5Module extends OverlayModule {
    private static final List<String> MODES = List.of("TOGGLE", "HOLD");
    private static final List<String> PERSPECTIVES = List.of("BACK", "FRONT", "CYCLE");

    /**
     * Key state from the previous tick, used to detect presses and releases.
     */
    private boolean wasDown;

    public SimpleF5Module() {
        super("simple_f5");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.simple_f5.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.simple_f5.description");
    }

    @Override
    public ModuleAvailability availability() {
        if (PerspectiveCompats.get() instanceof PerspectiveCompatNoop) {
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
        // Fills in the default binding whenever none is set, before the bound check below.
        ensureDefaultKeybind(cfg);
        if (!cfg.enabled || !ModuleKeyBind.isBound(cfg)) {
            wasDown = false;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Keep tracking the real key while a screen is open, so a key still held when the screen
        // closes is not seen as a fresh press.
        if (mc.player == null || mc.gui.screen() != null) {
            wasDown = ModuleKeyBind.isDown(cfg);
            return;
        }

        boolean down = ModuleKeyBind.isDown(cfg);
        String mode = cfg.extraString("mode", "TOGGLE");
        PerspectiveCompat perspective = PerspectiveCompats.get();

        // HOLD shows the chosen third-person view while the key is down and returns to first
        // person on release; any other mode acts once on each press.
        if ("HOLD".equals(mode)) {
            if (down && !wasDown) {
                applyHoldPerspective(perspective, cfg);
            } else if (!down && wasDown) {
                perspective.setFirstPerson();
            }
        } else if (down && !wasDown) {
            applyTogglePerspective(perspective, cfg);
        }
        wasDown = down;
    }

    /**
     * Whether vanilla F5 should be suppressed because this module is bound to the same key.
     */
    public static boolean suppressesVanillaPerspective() {
        // True only when the module is enabled and bound to a keyboard key whose code equals the
        // key bound to vanilla's perspective mapping.
        ModuleConfig cfg = ConfigManager.get().moduleConfig("simple_f5");
        if (!cfg.enabled || !ModuleKeyBind.isBound(cfg) || ModuleKeyBind.isMouse(cfg)) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.options == null) {
            return false;
        }
        KeyMapping vanilla = mc.options.keyTogglePerspective;
        // Any failure while reading the vanilla binding, including the accessor cast, counts as
        // not suppressing.
        try {
            return ((KeyMappingAccessor) vanilla).dorneno$getBoundKey().getValue() == ModuleKeyBind.keyCode(cfg);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureDefaultKeybind(ModuleConfig cfg) {
        if (!ModuleKeyBind.isBound(cfg)) {
            // Saves key code 294 as a keyboard (non-mouse) binding.
            ModuleKeyBind.save(cfg, 294, false);
        }
    }

    private static void applyHoldPerspective(PerspectiveCompat perspective, ModuleConfig cfg) {
        // Only FRONT picks the front view; BACK, CYCLE and any other value hold the back view.
        switch (cfg.extraString("perspective", "BACK")) {
            case "FRONT" -> perspective.setThirdPersonFront();
            default -> perspective.setThirdPersonBack();
        }
    }

    /**
     * Pressing while already in the target view returns to first person, so FRONT goes first
     * person, front, first person. From the back view, a FRONT press goes straight to the front
     * view. CYCLE hands off to the compat's own cycling.
     */
    private static void applyTogglePerspective(PerspectiveCompat perspective, ModuleConfig cfg) {
        String target = cfg.extraString("perspective", "BACK");
        if ("CYCLE".equals(target)) {
            perspective.cyclePerspective();
            return;
        }
        if ("FRONT".equals(target)) {
            if (perspective.isThirdPersonFront()) {
                perspective.setFirstPerson();
            } else {
                perspective.setThirdPersonFront();
            }
        } else {
            if (perspective.isThirdPersonBack()) {
                perspective.setFirstPerson();
            } else {
                perspective.setThirdPersonBack();
            }
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int keyRowY = host.nextRowY();
        host.label(Component.translatable("dorneno.keybind.label"), keyRowY);
        // The key button is toggleWidth + 8 narrower than the row and opens a capture screen that
        // saves the chosen key along with its mouse flag.
        host.addRow(new PillButton(host.rowX(), keyRowY, host.rowWidth() - host.toggleWidth() - 8,
                host.widgetHeight(), ModuleKeyBind.label(cfg),
                () -> Minecraft.getInstance().gui.setScreen(new KeyCaptureScreen(
                        Minecraft.getInstance().gui.screen(),
                        (key, mouse) -> ModuleKeyBind.save(cfg, key, mouse)))));

        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> modeLabel(cfg.extraString("mode", "TOGGLE")),
                () -> cycleMode(cfg, 1),
                () -> cycleMode(cfg, -1)));

        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> perspectiveLabel(cfg.extraString("perspective", "BACK")),
                () -> cyclePerspective(cfg, 1),
                () -> cyclePerspective(cfg, -1)));
    }

    private static void cycleMode(ModuleConfig cfg, int direction) {
        // An unknown stored value gives index -1, so both directions land on TOGGLE: floorMod(0,
        // 2) = 0 and floorMod(-2, 2) = 0.
        int index = MODES.indexOf(cfg.extraString("mode", "TOGGLE"));
        cfg.setExtra("mode", MODES.get(Math.floorMod(index + direction, MODES.size())));
    }

    private static void cyclePerspective(ModuleConfig cfg, int direction) {
        // floorMod wraps both ways: CYCLE (2) forward gives BACK (0), and BACK backward gives
        // floorMod(-1, 3) = 2, CYCLE. An unknown value (-1) steps to BACK going forward or FRONT
        // going backward.
        int index = PERSPECTIVES.indexOf(cfg.extraString("perspective", "BACK"));
        cfg.setExtra("perspective", PERSPECTIVES.get(Math.floorMod(index + direction, PERSPECTIVES.size())));
    }

    private static Component modeLabel(String mode) {
        return Component.translatable("dorneno.module.simple_f5.mode").append(": ")
                .append("HOLD".equals(mode) ? Component.translatable("dorneno.shortcuts.mode.hold") : Component.translatable("dorneno.shortcuts.mode.toggle"));
    }

    private static Component perspectiveLabel(String perspective) {
        return Component.translatable("dorneno.module.simple_f5.perspective").append(": ")
                .append(Component.translatable("dorneno.module.simple_f5.perspective." + perspective.toLowerCase()));
    }
}
