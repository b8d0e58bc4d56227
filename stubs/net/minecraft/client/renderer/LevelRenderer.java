// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

/** No chunks are drawn; the section lists exist for the mod's mixin. */
public class LevelRenderer {
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>();
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> nearbyVisibleSections =
            new ObjectArrayList<>();
}
