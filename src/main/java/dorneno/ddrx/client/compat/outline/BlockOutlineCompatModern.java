/*
 * Registers an outline callback through ClientEvents once, and on each call draws outline lines,
 * plus optional wall quads, for the targeted block's shape relative to the camera. The
 * BlockOutlineFailure here is read by isSupported, unavailableReason and draw. Once draw records
 * an error, isSupported turns false and every later draw returns false before touching the shape.
 */
package dorneno.ddrx.client.compat.outline;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.BlockOverlayGeometry;
import dorneno.ddrx.platform.ClientEvents;

/**
 * Draws the block overlay through NeoForge's custom block outline renderer and stops for good
 * after the first drawing error.
 */
public final class BlockOutlineCompatModern implements BlockOutlineCompat {
    private final BlockOutlineFailure failure = new BlockOutlineFailure();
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
        // Guards against registering the outline renderer twice.
        if (installed) {
            return;
        }
        installed = true;
        ClientEvents.onBlockOutline(this::draw);
    }

    /** Returns true only when the overlay was drawn; false keeps the vanilla outline. */
    private boolean draw(BlockOutlineRenderState state, SubmitNodeCollector collector,
                         PoseStack poses, LevelRenderState level) {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("block_overlay");
        // Returns false, which leaves vanilla's outline, in three cases: the module is off, a
        // drawing error is already latched, or the camera position is not yet known. The offsets
        // below need that position.
        if (!cfg.enabled || failure.failed() || level.cameraRenderState == null || level.cameraRenderState.pos == null) {
            return false;
        }
        try {
            VoxelShape shape = state.shape();
            if (shape.isEmpty()) {
                return false;
            }
            BlockPos pos = state.pos();
            Vec3 camera = level.cameraRenderState.pos;
            // The block's corner relative to the camera. For example, a block at x=10 with the
            // camera at x=8.5 gives ox=1.5, so the geometry is built in camera-relative space.
            double ox = pos.getX() - camera.x;
            double oy = pos.getY() - camera.y;
            double oz = pos.getZ() - camera.z;
            collector.submitCustomGeometry(poses, RenderTypes.LINES,
                    (pose, buffer) -> BlockOverlayGeometry.drawOutline(pose, buffer, shape, ox, oy, oz, cfg));
            // Wall quads go in a second submission with the debug-quads render type. They are
            // drawn only when the module's showWalls extra is set, which defaults to off.
            if (cfg.extraBoolean("showWalls", false)) {
                collector.submitCustomGeometry(poses, RenderTypes.debugQuads(),
                        (pose, buffer) -> BlockOverlayGeometry.drawWalls(pose, buffer, shape, ox, oy, oz, cfg));
            }
            return true;
        } catch (RuntimeException | LinkageError error) {
            // LinkageError is caught as well, so a game class that is missing or changed also
            // latches the failure instead of escaping into the render.
            failure.record(error);
            return false;
        }
    }
}
