// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

/** Cursor position in window pixels; the start moves it for `click`/`scroll`. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    // Used by the start.
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public void setMouseGrabbed(boolean grabbed) {
        mouseGrabbed = grabbed;
    }
}
