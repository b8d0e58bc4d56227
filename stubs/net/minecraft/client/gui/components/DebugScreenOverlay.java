// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The F3 screen, toggled by F3 (vanilla layer "debug_overlay"). Its text is the game version and the FPS. */
public class DebugScreenOverlay {
    private boolean renderDebug;

    public boolean showDebugScreen() {
        return renderDebug;
    }

    public void toggleOverlay() {
        renderDebug = !renderDebug;
    }

    public void extractRenderState(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        extractLines(gfx, List.of("Minecraft 26.1.2 (stand-in)", mc.getFps() + " fps"), true);
        extractLines(gfx, List.of("Java " + Runtime.version().feature()), false);
    }

    /** One column of lines at the left or right edge, 9 px apart. */
    private void extractLines(GuiGraphicsExtractor gfx, List<String> lines, boolean left) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int x = left ? 2 : gfx.guiWidth() - 2 - mc.font.width(line);
            gfx.text(mc.font, line, x, 2 + i * 9, 0xFFE0E0E0, false);
        }
    }
}
