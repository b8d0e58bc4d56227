/*
 * Captures waypoint, route and light-overlay inputs into an immutable snapshot after each level
 * extraction, then draws from that snapshot when world geometry is submitted. The extraction
 * callback is the only writer of the volatile snapshot, and the submit callback reads it once, so
 * all three emitters in a frame see the same values. Beam and route-trail errors share the failed
 * flag, while the light overlay has its own overlayFailed flag, so each side can fail without
 * stopping the other. A beam or route failure is also recorded in WaypointWorldRendererState.
 */
package dorneno.ddrx.client.navigation;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.features.LightLevels;
import dorneno.ddrx.client.render.GpuReloadGate;
import dorneno.ddrx.platform.ClientEvents;

/** Submits compact world-space waypoint geometry from the level-state catcher. */
public final class WaypointWorldRenderer {
    /**
     * Values for one frame's drawing; enabled decides whether anything is submitted at all, even
     * when the lists are empty.
     */
    private record Snapshot(List<Waypoint> points, List<NavigationRoute.Node> path,
                            int pathColor, boolean boat, int range, int minY, int maxY,
                            float fogSafe, float time, boolean enabled) {}

    /**
     * Starts empty and disabled, so a submit before the first extraction draws nothing.
     */
    private static volatile Snapshot snapshot = new Snapshot(List.of(), List.of(),
        0, false, 0, 0, 0, 0.0f, 0.0f, false);
    /**
     * Set once by disable and never cleared here, so beams and the route trail stay off for the
     * rest of the session.
     */
    private static volatile boolean failed;
    /**
     * Covers only the light-level overlay, so an overlay error leaves beams and the trail running.
     */
    private static volatile boolean overlayFailed;

    private WaypointWorldRenderer() {}

    public static void install() {
        ClientEvents.afterLevelExtraction(() -> {
            Minecraft mc = Minecraft.getInstance();
            ModuleConfig c = ConfigManager.get().moduleConfig("waypoints");
            // With no level, or during the GPU reload quiet period, the snapshot is replaced
            // rather than kept, so stale waypoints from a previous world or frame are not drawn.
            if (mc.level == null || GpuReloadGate.inQuietPeriod()) {
                snapshot = new Snapshot(List.of(), List.of(), 0, false, 0, 0, 0,
                    0.0f, 0.0f, false);
                return;
            }
            // Points and path stay empty here, so enabled is true only when the light overlay
            // should still draw.
            if (WaypointHudMarkers.active(c)) {
                // HUD markers draw the waypoints; only the light-level overlay stays in world space.
                boolean light = LightLevels.visible();
                snapshot = new Snapshot(List.of(), List.of(), 0, false, 0, 0, 0,
                    0.0f, 0.0f, light);
                return;
            }
            // Beams need the module switched on, and the "beams" setting defaults to true when
            // absent.
            boolean beams = c.enabled && c.extraBoolean("beams", true);
            Waypoint dest = NavigationState.target();
            // The route is looked up only while there is a navigation target; without one the path
            // list is empty.
            NavigationRoute route = dest == null ? null : RouteFinder.current();
            List<NavigationRoute.Node> path = RouteSurface.prepare(
                mc.level, route == null ? List.of() : route.nodes());
            // Keep beam geometry within the part of the render distance not covered by fog.
            float renderBlocks = mc.options.getEffectiveRenderDistance() * 16.0f;
            // At 12 chunks the view is 192 blocks and 80% is 153.6; at 2 chunks, 80% of 32 is
            // 25.6, so the floor of 48 applies.
            float fogSafe = Math.max(48.0f, renderBlocks * 0.8f);
            // Game time is wrapped at 4000 ticks before the partial tick is added, so the float
            // stays small enough to keep the fraction; enabled is also true when only a path or
            // the light overlay is present.
            snapshot = new Snapshot(beams
                ? WaypointStore.currentDimension().stream().map(Waypoint::copy).toList()
                : List.of(),
                path, dest == null ? 0 : dest.color(0.0f),
                route != null && route.usesBoat(), c.extraInt("beamMaxDistance", 0),
                mc.level.getMinY(), mc.level.getMaxY(), fogSafe,
                mc.level.getGameTime() % 4000L
                    + mc.getDeltaTracker().getGameTimeDeltaPartialTick(false),
                beams || !path.isEmpty() || LightLevels.visible());
        });

        ClientEvents.onSubmitGeometry((level, collector, poses) -> {
            // Read once so the emitters below share one snapshot even if extraction replaces it
            // mid-frame.
            Snapshot state = snapshot;
            // Nothing is submitted once both failure flags are set, or while GPU resources are
            // reloading.
            if (!state.enabled || (failed && overlayFailed) || GpuReloadGate.inQuietPeriod()) return;
            CameraRenderState camera = level.cameraRenderState;
            if (camera == null || camera.pos == null) return;
            double camX = camera.pos.x, camY = camera.pos.y, camZ = camera.pos.z;
            try {
                // One custom-geometry submission with a translucent emissive white texture; beams,
                // overlay and trail all write into the same buffer.
                collector.submitCustomGeometry(poses,
                    RenderTypes.entityTranslucentEmissive(DorneNo.id("textures/white.png")),
                    (pose, buffer) -> {
                        if (!failed) {
                            try {
                                for (Waypoint w : state.points)
                                    WaypointBeams.emit(pose, buffer, w, camX, camY, camZ,
                                        state.minY, state.maxY, state.fogSafe,
                                        state.range, state.time);
                            } catch (RuntimeException | LinkageError e) { disable(e); }
                        }
                        if (!overlayFailed) {
                            try { LightLevels.emit(pose, buffer, camX, camY, camZ); }
                            catch (RuntimeException | LinkageError e) {
                                // Setting the flag before logging means later frames skip the
                                // overlay, so the warning is logged once.
                                overlayFailed = true;
                                DorneNo.LOGGER.warn("Light level / mob overlay geometry disabled", e);
                            }
                        }
                        if (!failed) {
                            try {
                                // A path colour of 0 means no destination colour was captured, so
                                // a fixed default is used; time divided by 20 turns ticks into
                                // seconds.
                                RouteTrail.emit(pose, buffer, state.path, camX, camY, camZ,
                                    state.pathColor == 0 ? -8472321 : state.pathColor,
                                    state.boat, state.fogSafe,
                                    state.time / 20.0f);
                            } catch (RuntimeException | LinkageError e) { disable(e); }
                        }
                    });
            } catch (RuntimeException | LinkageError e) { disable(e); }
        });
    }

    /**
     * Synchronized with an early return, so when several emitters fail together only the first
     * error is noted and logged.
     */
    private static synchronized void disable(Throwable e) {
        if (failed) return;
        failed = true;
        // Records the failure where code outside this class can query it through unavailable().
        WaypointWorldRendererState.markFailed();
        DiagnosticsLog.note("Waypoint beams disabled: "
            + e.getClass().getSimpleName() + ". Compass and labels remain available.");
        DorneNo.LOGGER.warn("Waypoint beam rendering failed", e);
    }
}
