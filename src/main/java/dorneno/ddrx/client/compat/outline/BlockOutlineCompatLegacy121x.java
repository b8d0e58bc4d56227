/*
 * Draws a configured overlay on the targeted block by registering a callback with the
 * block-highlight event. The callback returns true only when it drew something. A runtime or
 * linkage error is stored in the failure holder, after which drawing stops and isSupported reports
 * false with the stored reason.
 */
package dorneno.ddrx.client.compat.outline;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.BlockOverlayGeometry;
import dorneno.ddrx.platform.ClientEvents;

public final class BlockOutlineCompatLegacy121x implements BlockOutlineCompat {
	private final BlockOutlineFailure failure = new BlockOutlineFailure();
	/**
	 * Makes install one-shot, so the callback is registered at most once.
	 */
	private boolean installed;

	@Override
	public boolean isSupported() {
		return !failure.failed();
	}

	@Override
	public Component unavailableReason() {
		return failure.reason();
	}

	@Override
	public void install() {
		if (installed)
			return;
		installed = true;
		ClientEvents.onBlockHighlight(this::draw);
	}

	/**
	 * Returns false when the block_overlay module is off, a failure was recorded, no level is
	 * loaded, or the block shape is empty.
	 */
	private boolean draw(BlockHitResult hit, Camera cam, PoseStack poses, MultiBufferSource buffers) {
		ModuleConfig cfg = ConfigManager.get().moduleConfig("block_overlay");
		ClientLevel level = Minecraft.getInstance().level;
		if (!cfg.enabled || failure.failed() || level == null)
			return false;
		try {
			BlockPos pos = hit.getBlockPos();
			VoxelShape shape = level.getBlockState(pos).getShape(level, pos, CollisionContext.of(cam.getEntity()));
			if (shape.isEmpty())
				return false;
			Vec3 camera = cam.getPosition();
			// Offsets are camera-relative: a block at x=100 with the camera at x=98.5 is drawn at
			// 1.5.
			BlockOverlayGeometry.draw(poses, buffers, shape,
					pos.getX() - camera.x,
					pos.getY() - camera.y,
					pos.getZ() - camera.z,
					cfg);
			return true;
		} catch (RuntimeException | LinkageError error) {
			failure.record(error);
			return false;
		}
	}
}
