// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState renderState, float partialTicks) {
        renderState.needsUpdate = true;
        // The brightness option at its default.
        renderState.brightness = 0.5f;
    }
}
