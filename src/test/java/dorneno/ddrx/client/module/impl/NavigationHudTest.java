package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.platform.StandInKeyboard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;

/** Minimap, waypoint create key, direction arrow, turn-by-turn card and compass. */
class NavigationHudTest {
    /**
     * Modules this class enables; cleanUp switches each off. The waypoints module is restored by
     * its own test.
     */
    private static final List<String> MODULES = List.of("minimap", "get_direction", "direction_info", "compass");
    /**
     * Arrows, dots and waypoint markers are picked out of the drawn shapes by this colour.
     */
    private static final int RED = 0xFFE04040;

    private Minecraft mc;

    @BeforeEach
    void inAWorldFacingSouth() {
        // Waypoints are kept per world: a singleplayer one, whose file opens on the first tick.
        StandInGame.run("join hud", "tick 1");
        mc = Minecraft.getInstance();
        // Yaw 0 faces south, toward +z, so a waypoint at positive z is straight ahead.
        mc.player.setYRot(0f);
        // With animations off, positions and sizes are final on the first drawn frame.
        ConfigManager.get().overlayAnimationsEnabled = false;
    }

    @AfterEach
    void cleanUp() {
        MODULES.forEach(id -> OverlayModuleRegistry.byId(id).config().enabled = false);
        ConfigManager.get().overlayAnimationsEnabled = true;
        // Clears the target, so no route or arrow carries over into the next test.
        NavigationState.stop();
        StandInKeyboard.releaseAll();
        mc.gui.setScreen(null);
    }

    private static Waypoint waypoint(final String name, final double x, final double z) {
        final Waypoint waypoint = new Waypoint();
        waypoint.name = name;
        waypoint.x = x;
        waypoint.y = 64;
        waypoint.z = z;
        waypoint.color = RED;
        return waypoint;
    }

    /**
     * Shapes of the last GUI frame drawn; callers draw a frame first.
     */
    private static List<DrawnShape> shapes() {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes();
    }

    @Test
    void minimapSamplesTheGroundAroundThePlayerIntoItsTextureAndSwitchesToCaveModeUnderARoof() {
        mc.level.setBlock(new BlockPos(3, 64, 0), Blocks.STONE.defaultBlockState());
        final ModuleConfig cfg = StandInGame.enable("minimap");
        final Identifier id = Identifier.fromNamespaceAndPath("dorneno", "dynamic/minimap");
        // The 96-pixel view has a 104-cell grid; cell 52, 52 is the player's block.
        int grass = 0;
        int stone = 0;
        // Sampled within a time budget each tick, a coarse grid first (its colours stand in for the cells between);
        // polled for at most 10 s.
        for (final long end = System.nanoTime() + 10_000_000_000L;
                System.nanoTime() < end && (grass == 0 || stone == 0 || (stone >> 8 & 0xFF) != (stone & 0xFF)); ) {
            StandInGame.run("tick 1");
            // The texture may not exist before the module's first tick; the instanceof also skips
            // a null result.
            if (mc.getTextureManager().getTexture(id) instanceof DynamicTexture texture) {
                grass = texture.getPixels().getPixel(52, 52);
                // The stone at x = 3 lands on cell 52 + 3 = 55.
                stone = texture.getPixels().getPixel(55, 52);
            }
        }
        assertTrue(shapes().stream().anyMatch(shape -> shape.what().equals(id.toString())), "map texture not drawn");
        assertTrue(StandInGame.frameText().contains("N"));
        // Grass is green, the stone block grey.
        assertTrue((grass >> 8 & 0xFF) > (grass >> 16 & 0xFF) && (grass >> 8 & 0xFF) > (grass & 0xFF), Integer.toHexString(grass));
        assertEquals(stone >> 16 & 0xFF, stone & 0xFF, Integer.toHexString(stone));
        assertEquals(stone >> 8 & 0xFF, stone & 0xFF, Integer.toHexString(stone));

        // Twelve blocks of rock overhead: after 40 ticks below ground the map shows the caves.
        for (int y = 66; y < 78; y++) {
            mc.level.setBlock(new BlockPos(0, y, 0), Blocks.STONE.defaultBlockState());
        }
        try {
            // The switch comes exactly on the 40th tick: not after 39, but after one more.
            StandInGame.run("tick 39");
            assertFalse(StandInGame.frameText().contains("Cave"));
            StandInGame.run("tick 1");
            assertTrue(StandInGame.frameText().contains("Cave"), String.valueOf(StandInGame.frameText()));
        } finally {
            for (int y = 66; y < 78; y++) {
                mc.level.setBlock(new BlockPos(0, y, 0), Blocks.AIR.defaultBlockState());
            }
            mc.level.setBlock(new BlockPos(3, 64, 0), Blocks.AIR.defaultBlockState());
            cfg.enabled = false;
            // One tick with the roof gone and the module off, so the minimap holds no cave state
            // into later tests.
            StandInGame.run("tick 1");
        }
    }

    @Test
    void waypointCreateKeyOpensTheEditorOncePerPress() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId("waypoints").config();
        // Waypoints is not in MODULES, so its enabled flag is restored by hand.
        final boolean wasEnabled = cfg.enabled;
        cfg.enabled = true;
        // The create binding is stored as the createBindKey and createBindMouse extras, removed in
        // the finally block.
        ModuleKeyBind.save(cfg, "create", GLFW.GLFW_KEY_G, false);
        try {
            StandInKeyboard.holdKey(GLFW.GLFW_KEY_G);
            StandInGame.run("tick 1");
            assertInstanceOf(WaypointEditorScreen.class, mc.gui.screen());
            assertTrue(StandInGame.frameText().contains("New Waypoint"));
            // Still held after the editor is closed: no second editor.
            mc.gui.setScreen(null);
            StandInGame.run("tick 1");
            assertNull(mc.gui.screen());
            // A release followed by a new hold is a new press and opens the editor again.
            StandInKeyboard.releaseKey(GLFW.GLFW_KEY_G);
            StandInGame.run("tick 1");
            StandInKeyboard.holdKey(GLFW.GLFW_KEY_G);
            StandInGame.run("tick 1");
            assertInstanceOf(WaypointEditorScreen.class, mc.gui.screen());
        } finally {
            cfg.enabled = wasEnabled;
            cfg.extra.remove("createBindKey");
            cfg.extra.remove("createBindMouse");
        }
    }

    /** The arrow's rows (y to width) drawn in the waypoint's colour. */
    private static TreeMap<Integer, Integer> arrowRows() {
        final TreeMap<Integer, Integer> rows = new TreeMap<>();
        for (final DrawnShape shape : shapes()) {
            // Only fills with RED's RGB and alpha at least 0x80 count; fainter fills of the same
            // colour are left out.
            if (shape.what().equals("fill") && (shape.color() & 0xFFFFFF) == (RED & 0xFFFFFF) && shape.color() >>> 24 >= 0x80) {
                // A fill with no height still counts as one row.
                for (int y = shape.y1(); y < Math.max(shape.y2(), shape.y1() + 1); y++) {
                    // Fills on the same row add their widths.
                    rows.merge(y, shape.x2() - shape.x1(), Integer::sum);
                }
            }
        }
        return rows;
    }

    /** Whether the arrow's widest row (its base) is in its lower half, so its tip points up the screen. */
    private static boolean tipUp(final TreeMap<Integer, Integer> rows) {
        // Throws on empty rows; callers check or pass the result of settledArrow.
        final int widest = rows.entrySet().stream().max(Map.Entry.comparingByValue()).orElseThrow().getKey();
        // For rows 10 to 20 the middle is 15.0; a widest row at 18 means the tip points up.
        return widest > (rows.firstKey() + rows.lastKey()) / 2.0;
    }

    /** The arrow turns smoothly toward a new heading in a fraction of a second (polled for at most 5 s). */
    private static TreeMap<Integer, Integer> settledArrow(final boolean tipUp) {
        TreeMap<Integer, Integer> rows = new TreeMap<>();
        for (final long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end; ) {
            // Called only to draw a frame; the text is not used.
            StandInGame.frameText();
            rows = arrowRows();
            // On timeout the last rows are returned, so the caller's assertion reports what was
            // drawn.
            if (!rows.isEmpty() && tipUp(rows) == tipUp) {
                break;
            }
        }
        return rows;
    }

    @Test
    void directionArrowPointsAtTheTargetAndItsKeysOpenThePromptAndStop() {
        final ModuleConfig cfg = StandInGame.enable("get_direction");
        try {
            // Without a target the arrow module is empty.
            StandInGame.frameText();
            assertTrue(arrowRows().isEmpty());

            NavigationState.start(waypoint("Ahead", 0, 40));
            // Pointing up the screen: tip on top, wide base below.
            TreeMap<Integer, Integer> rows = settledArrow(true);
            assertTrue(tipUp(rows), rows.toString());

            // At z = −40 the waypoint is behind a player facing south.
            NavigationState.start(waypoint("Behind", 0, -40));
            rows = settledArrow(false);
            assertFalse(tipUp(rows), rows.toString());

            // Saved without a name, the binding is the module's own key (bindKey/bindMouse), which
            // opens the destination prompt.
            ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_J, false);
            ModuleKeyBind.save(cfg, "stop", GLFW.GLFW_KEY_K, false);
            StandInKeyboard.holdKey(GLFW.GLFW_KEY_K);
            StandInGame.run("tick 1");
            assertNull(NavigationState.target());
            assertTrue(mc.gui.hud.getChat().getMessages().stream().map(Component::getString).anyMatch("Navigation stopped."::equals));

            StandInKeyboard.holdKey(GLFW.GLFW_KEY_J);
            StandInGame.run("tick 1");
            assertInstanceOf(WaypointEditorScreen.class, mc.gui.screen());
            assertTrue(StandInGame.frameText().contains("Choose Destination"));
        } finally {
            for (final String key : List.of("bindKey", "bindMouse", "stopBindKey", "stopBindMouse")) {
                cfg.extra.remove(key);
            }
        }
    }

    @Test
    void turnByTurnCardShowsTheManoeuvreDistanceAndTripLine() throws InterruptedException {
        StandInGame.enable("get_direction");
        StandInGame.enable("direction_info");
        NavigationState.start(waypoint("Home", 0, 40));
        // The route is planned in the background; once it is known the whole straight way fits the card's look-ahead,
        // and a new manoeuvre replaces the shown one after 0.4 s (polled for at most 10 s).
        List<String> drawn = List.of();
        for (final long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !drawn.contains("Arrive at destination"); ) {
            // The background planner and the 0.4 s replacement delay run on wall-clock time, so
            // each poll waits a little.
            Thread.sleep(10);
            StandInGame.run("tick 1");
            drawn = Minecraft.getInstance().gameRenderer.lastGui().drawnText();
        }
        assertTrue(drawn.contains("Arrive at destination"), String.valueOf(drawn));
        assertTrue(drawn.stream().anyMatch(text -> text.matches("\\d+ m")), String.valueOf(drawn));
        // Destination, distance left, travel time (the arrival clock after it is cut off by the stand-in's wide font).
        assertTrue(drawn.stream().anyMatch(text -> text.matches("Home  ·  \\d+ m  ·  \\d.*")), String.valueOf(drawn));
        // The card draws the arrow itself (in its text colour), so the arrow module stays empty.
        assertTrue(arrowRows().isEmpty());
    }

    private static DrawnText drawn(final String text) {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt().stream()
                .filter(drawn -> drawn.text().equals(text)).reduce((first, last) -> last).orElse(null);
    }

    /** The tape eases round to a new heading in a fraction of a second (polled for at most 5 s). */
    private static List<String> compassAt(final String degrees) {
        List<String> drawn = StandInGame.frameText();
        for (final long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end && !drawn.contains(degrees); ) {
            drawn = StandInGame.frameText();
        }
        return drawn;
    }

    @Test
    void compassTapeFollowsTheHeadingAndMarksWaypoints() {
        StandInGame.enable("compass");
        final Waypoint southEast = waypoint("South-east", 20, 40);
        // put must report the waypoint as stored; it is removed by id in the finally block.
        assertTrue(WaypointStore.put(southEast));
        try {
            List<String> drawn = compassAt("180°");
            assertTrue(drawn.contains("S") && drawn.contains("180°"), String.valueOf(drawn));
            final DrawnText south = drawn("S");
            final DrawnText degrees = drawn("180°");
            // The tape's middle is the centre of the heading text.
            final int middle = degrees.x() + mc.font.width("180°") / 2;
            // South is in the middle of the tape, under the heading.
            assertTrue(Math.abs(south.x() + mc.font.width("S") / 2 - middle) <= 2, south + " " + degrees);
            // The waypoint (26.6° to the left of south) gets a dot left of the middle, on the tape above the degrees.
            assertTrue(shapes().stream().anyMatch(shape -> (shape.color() & 0xFFFFFF) == (RED & 0xFFFFFF)
                    && shape.color() >>> 24 == 0xFF && shape.x2() < middle - 30 && shape.y2() < degrees.y()),
                    "no waypoint dot left of the middle");

            // Turned to face north.
            mc.player.setYRot(180f);
            drawn = compassAt("0°");
            assertTrue(drawn.contains("N") && drawn.contains("0°"), String.valueOf(drawn));
        } finally {
            WaypointStore.remove(southEast.id);
        }
    }
}
