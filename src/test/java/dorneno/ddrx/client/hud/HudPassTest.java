package dorneno.ddrx.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** The shared HUD pass draws every enabled HUD module on its own glass panel. */
class HudPassTest {
    private DorneNoConfig global;
    private ModuleConfig fps;
    private ModuleConfig ping;

    @BeforeEach
    void twoModulesOneAboveTheOther() {
        StandInGame.run("join");
        global = ConfigManager.get();
        fps = OverlayModuleRegistry.byId("fps").config();
        ping = OverlayModuleRegistry.byId("ping").config();
        // Panels snap to their size instead of growing out of their anchor over a few frames.
        global.overlayAnimationsEnabled = false;
        fps.enabled = true;
        ping.enabled = true;
        // 360 GUI pixels high: the FPS panel (17 high) spans y 90..107 and the ping panel starts at 107.
        fps.x = 0.25f;
        fps.y = 90 / 360f;
        ping.x = 0.25f;
        ping.y = 107 / 360f;
    }

    @AfterEach
    void switchOff() {
        fps.enabled = false;
        ping.enabled = false;
        global.overlayAnimationsEnabled = true;
        global.connectAdjacentOverlays = true;
        global.differentStyleOverride = true;
        fps.backgroundMode = BackgroundMode.STYLE_DEFAULT;
        ping.backgroundMode = BackgroundMode.STYLE_DEFAULT;
        if (Minecraft.getInstance().gui.hud.isHidden()) {
            Minecraft.getInstance().gui.hud.toggle();
        }
    }

    private static DrawnText text(final String text) {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt().stream()
                .filter(drawn -> drawn.text().equals(text)).reduce((first, last) -> last).orElse(null);
    }

    private static List<DrawnShape> shapes() {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes();
    }

    /** A panel piece (flat fill or rounded corner, not the faint rim) under the point. */
    private static boolean panelUnder(final int x, final int y) {
        return shapes().stream().anyMatch(shape -> (shape.what().equals("fill") || shape.what().contains("smooth_surface"))
                && shape.x1() <= x && x < shape.x2() && shape.y1() <= y && y < shape.y2() && shape.color() >>> 24 >= 0x80);
    }

    /** Rounded-corner pieces drawn at the left ends of the row where the two panels meet. */
    private static long roundedCornersAt(final int left, final int junction) {
        return shapes().stream().filter(shape -> shape.what().contains("smooth_surface") && shape.x1() == left
                && (shape.y2() == junction || shape.y1() == junction)).count();
    }

    @Test
    void enabledModulesDrawOnPanelsThatJoinWhereTheyTouch() {
        StandInGame.run("tick 1");
        final DrawnText fpsText = text("FPS: 60");
        final DrawnText pingText = text("Ping: 0ms");
        assertTrue(fpsText != null && pingText != null, String.valueOf(Minecraft.getInstance().gameRenderer.lastGui().drawnText()));
        // Content sits 4 pixels inside its panel.
        assertEquals(94, fpsText.y());
        assertEquals(111, pingText.y());
        assertTrue(panelUnder(fpsText.x(), fpsText.y()));
        assertTrue(panelUnder(pingText.x(), pingText.y()));
        // Joined: the corners where the panels meet are square (the wider ping panel keeps its overhanging right one).
        assertEquals(0, roundedCornersAt(fpsText.x() - 4, 107));

        global.connectAdjacentOverlays = false;
        StandInGame.run("frame");
        assertEquals(2, roundedCornersAt(fpsText.x() - 4, 107));

        ping.enabled = false;
        StandInGame.run("frame");
        assertNotNull(text("FPS: 60"));
        assertNull(text("Ping: 0ms"));
    }

    @Test
    void joinedPanelsOfTwoColoursBlendAtTheirJunction() {
        global.differentStyleOverride = false;
        fps.backgroundMode = BackgroundMode.CUSTOM_COLOR;
        fps.customBackgroundColor = 0xFF2040A0;
        ping.backgroundMode = BackgroundMode.CUSTOM_COLOR;
        ping.customBackgroundColor = 0xFFA04020;
        StandInGame.run("tick 1");
        final DrawnText pingText = text("Ping: 0ms");
        // The ping panel's top row, where it meets the FPS panel, shows the FPS panel's colour on top.
        final DrawnShape top = shapes().stream().filter(shape -> shape.x1() <= pingText.x() && pingText.x() < shape.x2()
                && shape.y1() <= 107 && 107 < shape.y2()).reduce((first, last) -> last).orElseThrow();
        assertEquals(0xFF2040A0, top.color());
    }

    @Test
    void nothingIsDrawnWhileTheHudIsHiddenOrAScreenIsOpen() {
        Minecraft.getInstance().gui.hud.toggle();
        StandInGame.run("frame");
        assertNull(text("FPS: 60"));
        Minecraft.getInstance().gui.hud.toggle();

        Minecraft.getInstance().pauseGame(false);
        try {
            StandInGame.run("frame");
            assertNull(text("FPS: 60"));
        } finally {
            Minecraft.getInstance().gui.setScreen(null);
        }
        StandInGame.run("frame");
        assertNotNull(text("FPS: 60"));
    }
}
