package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.StandInKeyboard;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Perspective key, zoom and shortcuts: what the player's keys change. */
class InputModulesTest {
    /**
     * The modules cleanUp switches off; a test that enables another module must add it here or
     * leave it on for later tests.
     */
    private static final List<String> MODULES = List.of("simple_f5", "zoom", "shortcuts");

    private Minecraft mc;

    @BeforeEach
    void inAWorld() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
        // The F5 assertions count their views from first person, so every test starts there.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    @AfterEach
    void cleanUp() {
        for (final String id : MODULES) {
            final ModuleConfig cfg = OverlayModuleRegistry.byId(id).config();
            cfg.enabled = false;
            cfg.extra.remove("mode");
        }
        OverlayModuleRegistry.byId("shortcuts").config().extra.remove("entries");
        // Keys are released and a tick run before the camera is reset, so a module still holding
        // the back view or a toggled action lets go first and cannot undo the reset.
        StandInKeyboard.releaseAll();
        StandInGame.run("tick 1");
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.mouseHandler.setMouseGrabbed(false);
        mc.gui.setScreen(null);
        // toggle() flips visibility, so it is called only when a test left the HUD hidden.
        if (mc.gui.hud.isHidden()) {
            mc.gui.hud.toggle();
        }
    }

    /** Pressed for a tick, then a tick with the key up. */
    private CameraType pressF5() {
        StandInGame.run("keypress " + GLFW.GLFW_KEY_F5, "tick 2");
        return mc.options.getCameraType();
    }

    @Test
    void perspectiveKeyTogglesTheBackViewInsteadOfVanillasCycle() {
        // Vanilla F5 cycles through all three views.
        assertEquals(CameraType.THIRD_PERSON_BACK, pressF5());
        assertEquals(CameraType.THIRD_PERSON_FRONT, pressF5());
        assertEquals(CameraType.FIRST_PERSON, pressF5());

        // The module takes over its default key F5 and vanilla's cycle is held back.
        final ModuleConfig cfg = StandInGame.enable("simple_f5");
        // With the module on, two presses go back view then first person, skipping
        // THIRD_PERSON_FRONT that the vanilla cycle above reached.
        assertEquals(CameraType.THIRD_PERSON_BACK, pressF5());
        assertEquals(CameraType.FIRST_PERSON, pressF5());

        // In HOLD mode the back view lasts only while the key is down: three ticks held keep it,
        // and one tick after release returns to first person.
        cfg.setExtra("mode", "HOLD");
        StandInKeyboard.holdKey(GLFW.GLFW_KEY_F5);
        StandInGame.run("tick 3");
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        StandInKeyboard.releaseKey(GLFW.GLFW_KEY_F5);
        StandInGame.run("tick 1");
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
    }

    /** Degrees the camera turns for a 40-pixel mouse move to the right. */
    private float turnFor40Pixels() {
        final float before = mc.player.getYRot();
        // A 40-pixel move right is applied on the next frame; the cursor is then put back at 0,0
        // so every call measures the same move from the same place.
        mc.mouseHandler.onMove(mc.getWindow().handle(), 40, 0);
        StandInGame.run("frame");
        mc.mouseHandler.setPosition(0, 0);
        return mc.player.getYRot() - before;
    }

    @Test
    void zoomNarrowsTheFieldOfViewSlowsTheMouseAndTakesTheWheelWhileTheKeyIsHeld() {
        final ModuleConfig cfg = StandInGame.enable("zoom");
        // With smoothing off the field of view is expected at its target after a single tick,
        // which the exact values 30 and 26 below rely on.
        cfg.setExtra("smooth", false);
        mc.mouseHandler.setPosition(0, 0);
        // The move above turns the camera only while the mouse is grabbed, so it is grabbed for
        // the whole test and let go in cleanUp.
        mc.mouseHandler.setMouseGrabbed(true);
        try {
            StandInGame.run("tick 1");
            // 70 is the unzoomed field of view the release below must return to.
            assertEquals(70f, mc.gameRenderer.mainCamera().getFov());
            final float normalTurn = Math.abs(turnFor40Pixels());
            assertTrue(normalTurn > 0f);

            // Default key C, held.
            StandInKeyboard.holdKey(GLFW.GLFW_KEY_C);
            StandInGame.run("tick 1");
            assertEquals(30f, mc.gameRenderer.mainCamera().getFov());
            final float zoomedTurn = Math.abs(turnFor40Pixels());
            // A bound rather than an exact ratio: zoomed turns must be under half the normal turn.
            assertTrue(zoomedTurn > 0f && zoomedTurn < normalTurn * 0.5f, zoomedTurn + " vs " + normalTurn);

            // The wheel zooms further (2° a notch) instead of changing the hotbar slot.
            StandInGame.run("scroll 320 180 2", "tick 1", "frame");
            // Two notches at 2 degrees take 30 to 26, and slot 0 staying selected shows the wheel
            // never reached the hotbar.
            assertEquals(26f, mc.gameRenderer.mainCamera().getFov());
            assertEquals(0, mc.player.getInventory().getSelectedSlot());

            StandInKeyboard.releaseKey(GLFW.GLFW_KEY_C);
            StandInGame.run("tick 1", "frame");
            assertEquals(70f, mc.gameRenderer.mainCamera().getFov());
            // Once C is up the wheel is vanilla's again: one notch up from slot 0 wraps to slot 8.
            StandInGame.run("scroll 320 180 1");
            assertEquals(8, mc.player.getInventory().getSelectedSlot());
        } finally {
            cfg.extra.remove("smooth");
            // Puts back the slot the wheel changed even when an assertion failed, since later
            // tests share the same player.
            mc.player.getInventory().setSelectedSlot(0);
        }
    }

    /**
     * One tick with the key down and one with it up, so a TOGGLE entry sees a whole press and a
     * HOLD entry sees the release.
     */
    private void press(final int key) {
        StandInKeyboard.holdKey(key);
        StandInGame.run("tick 1");
        StandInKeyboard.releaseKey(key);
        StandInGame.run("tick 1");
    }

    @Test
    void shortcutsHoldToggleAndFireTheirActions() {
        final ModuleConfig cfg = StandInGame.enable("shortcuts");
        // Keys 71 and 72 are the GLFW codes of G and H; the mouse entry is the one the right
        // button triggers below.
        cfg.setExtra("entries", """
                [{"id": "sprint", "label": "Sprint", "key": 71, "mouse": false, "mode": "TOGGLE", "action": "SPRINT"},
                 {"id": "walk", "label": "Walk", "key": 72, "mouse": false, "mode": "HOLD", "action": "FORWARD"},
                 {"id": "hud", "label": "HUD", "key": -101, "mouse": true, "mode": "TOGGLE", "action": "HIDE_HUD"}]""");

        // G toggles sprinting on and off.
        press(GLFW.GLFW_KEY_G);
        assertTrue(mc.options.keySprint.isDown());
        press(GLFW.GLFW_KEY_G);
        assertFalse(mc.options.keySprint.isDown());

        // H walks forward while held.
        final double z = mc.player.getZ();
        StandInKeyboard.holdKey(GLFW.GLFW_KEY_H);
        StandInGame.run("tick 5");
        assertTrue(mc.options.keyUp.isDown());
        assertTrue(mc.player.getZ() > z);
        StandInKeyboard.releaseKey(GLFW.GLFW_KEY_H);
        StandInGame.run("tick 1");
        assertFalse(mc.options.keyUp.isDown());

        // The right mouse button hides the HUD once per click.
        StandInKeyboard.holdButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Three ticks held still flip the HUD once; releasing leaves it hidden and only the next
        // press shows it again.
        StandInGame.run("tick 3");
        assertTrue(mc.gui.hud.isHidden());
        StandInKeyboard.releaseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        StandInGame.run("tick 1");
        assertTrue(mc.gui.hud.isHidden());
        StandInKeyboard.holdButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        StandInGame.run("tick 1");
        assertFalse(mc.gui.hud.isHidden());
        StandInKeyboard.releaseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);

        // A screen opening lets go of a toggled action.
        press(GLFW.GLFW_KEY_G);
        assertTrue(mc.options.keySprint.isDown());
        mc.gui.setScreen(new PauseScreen(true));
        // One tick after the pause screen opens is enough for the toggled sprint to be let go.
        StandInGame.run("tick 1");
        assertFalse(mc.options.keySprint.isDown());
    }

    @Test
    void swapHandsAndScreenshotShortcutsClickTheKeysThePlayerBoundThem() {
        // Swap and screenshot move to J and K, away from the shortcut keys N and M (GLFW 78 and
        // 77), so a click on these bindings can only come from the shortcut.
        mc.options.keySwapOffhand.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_J));
        mc.options.keyScreenshot.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_K));
        try {
            final ModuleConfig cfg = StandInGame.enable("shortcuts");
            cfg.setExtra("entries", """
                    [{"id": "swap", "label": "Swap", "key": 78, "mouse": false, "mode": "HOLD", "action": "SWAP_HANDS"},
                     {"id": "shot", "label": "Shot", "key": 77, "mouse": false, "mode": "HOLD", "action": "SCREENSHOT"}]""");
            // Clicks left over from earlier presses of their keys are taken first.
            while (mc.options.keySwapOffhand.consumeClick() || mc.options.keyScreenshot.consumeClick()) { }
            press(GLFW.GLFW_KEY_N);
            press(GLFW.GLFW_KEY_M);
            // consumeClick being true shows each shortcut queued a click on the player's own
            // binding, not on a fixed key.
            assertTrue(mc.options.keySwapOffhand.consumeClick());
            assertTrue(mc.options.keyScreenshot.consumeClick());
        } finally {
            // Restores the default bindings so later tests find vanilla keys.
            mc.options.keySwapOffhand.setKey(mc.options.keySwapOffhand.getDefaultKey());
            mc.options.keyScreenshot.setKey(mc.options.keyScreenshot.getDefaultKey());
        }
    }
}
