// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.extract;

/** No chunk meshes exist, so marking sections dirty has nothing to rebuild. */
public class LevelExtractor {
    public void allChanged() {
    }

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        setSectionDirty(sectionX, sectionY, sectionZ, false);
    }

    private void setSectionDirty(int sectionX, int sectionY, int sectionZ, boolean reRenderOnVoidAdjacentChange) {
    }
}
