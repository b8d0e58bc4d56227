// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.fog;

public class FogRenderer {
    /** Returns where fog ends, in blocks, for a render distance in chunks. */
    public float setupFog(int renderDistance, float partialTick) {
        return renderDistance * 16.0f;
    }
}
