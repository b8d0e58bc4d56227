// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/** Cursor position in window pixels; the start moves it and presses buttons for `click`/`scroll`. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private double accumulatedDX;
    private double accumulatedDY;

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

    /** A button pressed (GLFW_PRESS) or released at the cursor goes to the open screen; in-world clicks do nothing here. */
    public void onButton(long window, MouseButtonInfo button, int action) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        if (screen == null) {
            return;
        }
        MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(mc.getWindow()), getScaledYPos(mc.getWindow()), button);
        // NeoForge's hooks: a cancelled Pre event keeps the screen from seeing the button.
        if (action == GLFW.GLFW_PRESS) {
            ScreenEvent.MouseButtonPressed.Pre pre = NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, event, false));
            if (!pre.isCanceled()) {
                screen.mouseClicked(event, false);
            }
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, event)).isCanceled()) {
            screen.mouseReleased(event);
        }
    }

    /** Turns the player by the grabbed mouse's movement since the last frame (the start moves no grabbed mouse). */
    public void handleAccumulatedMovement() {
        Minecraft mc = Minecraft.getInstance();
        if (mouseGrabbed && mc.player != null && (accumulatedDX != 0.0 || accumulatedDY != 0.0)) {
            mc.player.setYRot(mc.player.getYRot() + (float) accumulatedDX * 0.15F);
            mc.player.setXRot(Math.clamp(mc.player.getXRot() + (float) accumulatedDY * 0.15F, -90.0F, 90.0F));
        }
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }
}
