// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.LightLayer;

/** No chunk sections are ever compiled, so the visible lists stay empty and nothing is drawn. */
public class LevelRenderer {
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>();
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> nearbyVisibleSections =
            new ObjectArrayList<>();

    /** Culls the compiled sections against the frustum (there are none). */
    private void applyFrustum(Frustum frustum) {
        visibleSections.clear();
        nearbyVisibleSections.clear();
    }

    /** The sections to draw this frame. */
    private List<SectionRenderDispatcher.RenderSection> prepareChunkRenders() {
        return List.copyOf(visibleSections);
    }

    /**
     * The packed light a block is drawn with (block light in the low half, sky light in the high half, each in
     * sixteenths of a level): the block's own emission counts when brighter than the light reaching it.
     */
    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        // Vanilla returns full brightness for emissive-rendering blocks before this, but this stub
        // has no such check.
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
        return sky << 20 | block << 4;
    }
}
