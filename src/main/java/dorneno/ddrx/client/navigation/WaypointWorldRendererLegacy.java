/*
 * Renders waypoint beams, light-level markers and the active route trail after entities, through
 * one callback installed once. Each frame it reads the waypoints config and navigation state,
 * returns early when nothing would be drawn, and emits all geometry into one translucent emissive
 * buffer. A runtime or linkage error sets failed for good and reports it to
 * WaypointWorldRendererState.
 */
package dorneno.ddrx.client.navigation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.features.LightLevels;
import dorneno.ddrx.platform.ClientEvents;

public final class WaypointWorldRendererLegacy {
	/**
	 * Static and never reset, so one error stops all later frames.
	 */
	private static boolean failed;
	private static boolean installed;

	private WaypointWorldRendererLegacy() {
	}

	public static void install() {
		if (installed)
			return;
		installed = true;
		ClientEvents.afterEntities((poses, cam) -> {
			Minecraft mc = Minecraft.getInstance();
			ModuleConfig cfg = ConfigManager.get().moduleConfig("waypoints");
			boolean lightLevels = LightLevels.visible();
			// With HUD markers active, this pass runs only when light levels are visible; beams
			// and the trail are then skipped as well.
			if (failed || mc.level == null || WaypointHudMarkers.active(cfg) && !lightLevels)
				return;
			boolean beams = cfg.enabled && cfg.extraBoolean("beams", true) && !WaypointHudMarkers.active(cfg);
			Waypoint dest = NavigationState.target();
			// The route is looked up only when a target exists.
			NavigationRoute route = dest == null ? null : RouteFinder.current();
			if (!beams && !lightLevels && (route == null || route.nodes().isEmpty()))
				return;
			MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
			if (poses == null || buffers == null)
				return;
			Vec3 camera = cam.getPosition();
			int range = cfg.extraInt("beamMaxDistance", 0);
			float renderBlocks = mc.options.getEffectiveRenderDistance() * 16.0F;
			// 80% of the render distance in blocks, at least 48: 12 chunks gives 192 blocks, so
			// 153.6; 2 chunks gives 25.6, raised to 48.
			float fogSafe = Math.max(48.0F, renderBlocks * 0.8F);
			try {
				VertexConsumer buffer = buffers.getBuffer(
						RenderType.entityTranslucentEmissive(DorneNo.id("textures/white.png")));
				PoseStack.Pose pose = poses.last();
				if (beams) {
					for (Waypoint point : WaypointStore.currentDimension())
						WaypointBeams.emit(pose, buffer, point,
								camera.x, camera.y, camera.z,
								mc.level.getMinY(), mc.level.getMaxY(), fogSafe, range,
								mc.level.getGameTime() % 4000L);
				}
				LightLevels.emit(pose, buffer, camera.x, camera.y, camera.z);
				// The trail gets the same game-time remainder divided by 20, so it runs from 0 to
				// just under 200.
				if (route != null && !WaypointHudMarkers.active(cfg))
					RouteTrail.emit(pose, buffer,
							RouteSurface.prepare(mc.level, route.nodes()),
							camera.x, camera.y, camera.z,
							dest == null ? 0xFF7EB8FF : dest.color(0.0F),
							route.usesBoat(), fogSafe,
							(mc.level.getGameTime() % 4000L) / 20.0F);
			} catch (RuntimeException | LinkageError error) {
				failed = true;
				WaypointWorldRendererState.markFailed();
				DorneNo.LOGGER.warn("Waypoint beams disabled; compass and labels remain available", error);
			}
		});
	}
}
