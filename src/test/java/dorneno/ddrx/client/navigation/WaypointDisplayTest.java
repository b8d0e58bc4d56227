/*
 * Checks how waypoints are shown: world geometry (beams and the navigation route trail), HUD
 * fallback markers and floating labels. Geometry is measured by posting the custom-geometry event
 * to a collector that counts vertices. HUD markers are measured by overriding fill on a GUI
 * extractor and counting matching colours. Labels are read from the frame text. Each test joins
 * the "display" world, waits out the quiet period and enables the waypoints module. Cleanup stops
 * navigation, deletes every stored waypoint, resets "beams" to true and the marker mode to "auto",
 * then leaves.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.neoforged.fml.loading.StandInModLoader;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** World beams and route trail, HUD fallback markers, floating labels. */
class WaypointDisplayTest {
    /**
     * Waypoint submits are recognised by this render type's string form, so worldVertices only
     * counts submits whose type prints exactly the same.
     */
    private static final String WAYPOINT_GEOMETRY =
            RenderTypes.entityTranslucentEmissive(DorneNo.id("textures/white.png")).toString();
    /**
     * ahead gives each waypoint this colour with full alpha; hudFills masks alpha off, so fills
     * drawn translucent in this colour still count.
     */
    private static final int PIN_RGB = 0x12AB34;

    private Minecraft mc;
    private ModuleConfig waypoints;

    @BeforeEach
    void facingSouthInAWorld() {
        // World geometry waits out the 40-tick quiet period that follows a disconnect.
        StandInGame.run("join display", "tick 41");
        mc = Minecraft.getInstance();
        waypoints = OverlayModuleRegistry.byId("waypoints").config();
        waypoints.enabled = true;
    }

    @AfterEach
    void cleanUp() {
        NavigationState.stop();
        // Deleting every stored waypoint keeps pins from one test out of the next test's vertex
        // and fill counts.
        WaypointStore.all().forEach(w -> WaypointStore.remove(w.id));
        waypoints.setExtra("beams", true);
        waypoints.setExtra(WaypointHudMarkers.KEY, "auto");
        StandInGame.run("leave");
    }

    /** A waypoint straight ahead of the player (who faces +z from 0.5 64 0.5). */
    private static Waypoint ahead(final String name, final double z) {
        final Waypoint waypoint = new Waypoint();
        waypoint.id = "test-" + name;
        waypoint.name = name;
        waypoint.y = 64;
        waypoint.z = z;
        waypoint.color = 0xFF000000 | PIN_RGB;
        return waypoint;
    }

    /** Runs a frame (level extraction), then counts the waypoint vertices its geometry submit emits. */
    private int worldVertices() {
        StandInGame.run("frame");
        // A one-element array lets the anonymous collector add to the count from inside its
        // method.
        final int[] vertices = {0};
        final SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(final PoseStack poses, final RenderType type, final CustomGeometryRenderer renderer) {
                if (type.toString().equals(WAYPOINT_GEOMETRY)) {
                    final BufferBuilder buffer = new BufferBuilder();
                    // Each matching submit is rendered into a fresh buffer, so the sum covers
                    // every waypoint submit in the frame.
                    renderer.render(poses.last(), buffer);
                    vertices[0] += buffer.vertexCount();
                }
            }
        };
        // The event is posted by hand with the level render state the preceding "frame" command
        // extracted, so whatever the listeners submit for that frame reaches the counting
        // collector.
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(
                mc.gameRenderer.gameRenderState().levelRenderState, collector, new PoseStack()));
        return vertices[0];
    }

    /** Runs the HUD layers once and counts the fills drawn in that colour (any alpha). */
    private static int hudFills(final int rgb) {
        StandInGame.run("frame");
        final int[] fills = {0};
        final GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(640, 360) {
            @Override
            public void fill(final int x1, final int y1, final int x2, final int y2, final int color) {
                // Only the RGB bits are compared: for example 0x8012AB34 & 0xFFFFFF is 0x12AB34,
                // which counts as a PIN_RGB fill.
                if ((color & 0xFFFFFF) == rgb) {
                    fills[0]++;
                }
            }
        };
        // All registered GUI layers run once into the counting extractor; nothing is drawn, only
        // counted.
        StandInModLoader.renderGuiLayers(gfx, DeltaTracker.ONE);
        return fills[0];
    }

    @Test
    void beamsAndTheRouteTrailAreWorldGeometry() {
        assertTrue(WaypointStore.put(ahead("Beam", 20)));
        assertTrue(worldVertices() > 0, "no beam");

        // With beams off and no navigation running, nothing is submitted. The route trail started
        // next must therefore produce vertices on its own.
        waypoints.setExtra("beams", false);
        assertEquals(0, worldVertices());

        NavigationState.start(ahead("Goal", 30));
        StandInGame.run("tick 2");
        assertTrue(worldVertices() > 0, "no route trail");
    }

    @Test
    void hudMarkersReplaceTheBeamsWhenSetToAlways() {
        assertTrue(WaypointStore.put(ahead("Pin", 20)));
        // "always" swaps pins for beams: no world vertices remain and the pin shows up as HUD
        // fills.
        waypoints.setExtra(WaypointHudMarkers.KEY, "always");
        assertEquals(0, worldVertices());
        assertTrue(hudFills(PIN_RGB) > 0, "no pin");

        final Waypoint goal = ahead("Goal", 30);
        // A colour distinct from PIN_RGB, so route-dot fills cannot be confused with the pin's.
        goal.color = 0xFF5566CC;
        NavigationState.start(goal);
        StandInGame.run("tick 2");
        assertTrue(hudFills(0x5566CC) > 0, "no route dots");

        // "off" reverses it: the HUD pin is gone and the beam geometry is back.
        waypoints.setExtra(WaypointHudMarkers.KEY, "off");
        assertEquals(0, hudFills(PIN_RGB));
        assertTrue(worldVertices() > 0);
    }

    @Test
    void labelsNameTheThreeNearestWaypointsInView() {
        for (final String name : new String[] {"A", "B", "C", "D"}) {
            // The z values are 8 + 4 × (1..4), that is 12, 16, 20 and 24 for A to D, matching the
            // label distances asserted below; D is the fourth nearest, so it gets no label.
            assertTrue(WaypointStore.put(ahead(name, 8 + 4 * (name.charAt(0) - 'A' + 1))));
        }
        // At z −6 this waypoint is behind a player facing +z and nearer than any of A to D, so its
        // missing label shows that labels are limited to what is in view, not only to the nearest.
        final Waypoint behind = ahead("Behind", -6);
        assertTrue(WaypointStore.put(behind));
        final String frame = StandInGame.run("frame");
        assertTrue(frame.contains("text: A \u00b7 12m") && frame.contains("text: B \u00b7 16m")
                && frame.contains("text: C \u00b7 20m"), frame);
        assertFalse(frame.contains("text: D \u00b7"), frame);
        assertFalse(frame.contains("text: Behind"), frame);
    }
}
