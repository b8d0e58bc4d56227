// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
    int getX();

    int getY();

    int getWidth();

    int getHeight();
}
