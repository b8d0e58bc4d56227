// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.chunk;

public class SectionRenderDispatcher {
    public static class RenderSection {
        private final long sectionNode;

        public RenderSection(long sectionNode) {
            this.sectionNode = sectionNode;
        }

        public long getSectionNode() {
            return sectionNode;
        }
    }
}
