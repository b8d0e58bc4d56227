/*
 * Checks two compat-backed modules through the hooks the game calls. Fullbright is switched on
 * with a brightness extra; after a tick, its value must appear both in GammaCompats' override and
 * in the lightmap render state, and it must be cleared when the module is off. Block overlay is
 * exercised by posting the outline extraction event and taking the custom renderer it collects.
 * That renderer draws one block target into a collector that keeps only the render types that
 * received vertices.
 */
package dorneno.ddrx.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CompatModulesTest {
    @Test
    void fullbrightPushesItsBrightnessIntoTheLightmapAndClearsItWhenDisabled() {
        StandInGame.run("join");
        final OverlayModule fullbright = OverlayModuleRegistry.byId("fullbright");
        final ModuleConfig cfg = fullbright.config();
        // The extra is given in hundredths: 250 comes back as an override of 2.5.
        cfg.setExtra("brightness", 250);
        cfg.enabled = true;
        // The module reaches the override and the lightmap only on a tick, so each config change
        // is followed by one.
        StandInGame.run("tick 1");
        assertTrue(fullbright.availability().isAvailable());
        assertEquals(2.5, GammaCompats.get().getOverride());
        assertEquals(2.5f, Minecraft.getInstance().gameRenderer.gameRenderState().lightmapRenderState.brightness);

        cfg.enabled = false;
        StandInGame.run("tick 1");
        // Off, the override is null rather than a number, and the lightmap brightness reads 0.5.
        assertNull(GammaCompats.get().getOverride());
        assertEquals(0.5f, Minecraft.getInstance().gameRenderer.gameRenderState().lightmapRenderState.brightness);
    }

    @Test
    void blockOverlayDrawsOutlineAndWallsThroughTheOutlineRenderer() {
        final OverlayModule overlay = OverlayModuleRegistry.byId("block_overlay");
        assertTrue(overlay.availability().isAvailable());
        overlay.config().enabled = true;
        overlay.config().setExtra("showWalls", true);
        final List<RenderType> submitted = new ArrayList<>();
        final SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(final PoseStack poses, final RenderType type, final CustomGeometryRenderer renderer) {
                final BufferBuilder buffer = new BufferBuilder();
                renderer.render(poses.last(), buffer);
                // Render types whose renderer emitted no vertex are left out, so the list names
                // only what was drawn.
                if (buffer.vertexCount() > 0) {
                    submitted.add(type);
                }
            }
        };
        final LevelRenderState level = new LevelRenderState();
        // The camera sits at 0.5, 65.6, 0.5, a little over two blocks from the full block at 2,
        // 64, 0 that is outlined.
        level.cameraRenderState.pos = new Vec3(0.5, 65.6, 0.5);
        // Posting the event gathers the custom outline renderers, and the first one is taken as
        // the mod's.
        final var renderer = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent()).getCustomRenderers().getFirst();
        final var target = new BlockOutlineRenderState(new BlockPos(2, 64, 0), Shapes.block());
        // true means the custom renderer handled the outline. With showWalls on, it submits lines
        // first and then the wall quads, in that order.
        assertTrue(renderer.render(target, collector, new PoseStack(), level));
        assertEquals(List.of(RenderTypes.LINES, RenderTypes.debugQuads()), submitted);

        // Off, the vanilla outline stays.
        overlay.config().enabled = false;
        // false leaves the vanilla outline in place. The same renderer and target are reused, so
        // only the enabled flag differs from the call above.
        assertFalse(renderer.render(target, collector, new PoseStack(), level));
    }
}
