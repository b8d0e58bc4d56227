// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Inventory;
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
    /** The button held down (-1: none), and the last press, for drags and double-clicks as in vanilla. */
    private int activeButton = -1;
    private long lastClickTime;
    private Screen lastClickScreen;
    private int lastClickButton = -1;

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    // Used by the start.
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    /**
     * The cursor moved to window pixels x, y: with a button held, the open screen gets a drag (GUI pixels); with the
     * mouse grabbed in the world, the move is kept for turning the camera.
     */
    public void onMove(long window, double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        double scale = (double) mc.getWindow().getGuiScaledWidth() / mc.getWindow().getWidth();
        double dx = (x - xpos) * scale;
        double dy = (y - ypos) * scale;
        if (mouseGrabbed && screen == null) {
            // In the world the move turns the camera on the next frame (handleAccumulatedMovement).
            accumulatedDX += x - xpos;
            accumulatedDY += y - ypos;
        }
        setPosition(x, y);
        if (screen != null && activeButton != -1) {
            MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(mc.getWindow()), getScaledYPos(mc.getWindow()),
                    new MouseButtonInfo(activeButton, 0));
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, event, dx, dy)).isCanceled()) {
                screen.mouseDragged(event, dx, dy);
            }
        }
    }

    public void setMouseGrabbed(boolean grabbed) {
        mouseGrabbed = grabbed;
    }

    /**
     * A button pressed (GLFW_PRESS) or released at the cursor goes to the open screen; with no screen, to the key
     * mappings bound to it (attack, use).
     */
    public void onButton(long window, MouseButtonInfo button, int action) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        if (screen == null) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
            KeyMapping.set(key, action == GLFW.GLFW_PRESS);
            if (action == GLFW.GLFW_PRESS) {
                KeyMapping.click(key);
            }
            return;
        }
        MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(mc.getWindow()), getScaledYPos(mc.getWindow()), button);
        // NeoForge's hooks: a cancelled Pre event keeps the screen from seeing the button.
        if (action == GLFW.GLFW_PRESS) {
            long now = System.currentTimeMillis();
            boolean doubleClick = lastClickScreen == screen && lastClickButton == button.button() && now - lastClickTime < 250L;
            activeButton = button.button();
            ScreenEvent.MouseButtonPressed.Pre pre = NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, event, doubleClick));
            // NeoForge counts a cancelled Pre event as a handled click.
            if (pre.isCanceled() || screen.mouseClicked(event, doubleClick)) {
                lastClickTime = now;
                lastClickScreen = screen;
                lastClickButton = button.button();
            }
            return;
        }
        activeButton = -1;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, event)).isCanceled()) {
            screen.mouseReleased(event);
        }
    }

    /**
     * The wheel turned at the cursor: the open screen scrolls; in the world the hotbar selection moves a slot
     * (up: the slot to the left).
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        if (screen != null) {
            double x = getScaledXPos(mc.getWindow());
            double y = getScaledYPos(mc.getWindow());
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, xOffset, yOffset)).isCanceled()) {
                screen.mouseScrolled(x, y, xOffset, yOffset);
            }
        } else if (mc.player != null && yOffset != 0.0) {
            Inventory inventory = mc.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(yOffset), 9));
        }
    }

    /** Turns the player by the grabbed mouse's movement since the last frame (the start moves no grabbed mouse). */
    public void handleAccumulatedMovement() {
        Minecraft mc = Minecraft.getInstance();
        if (mouseGrabbed && mc.player != null && (accumulatedDX != 0.0 || accumulatedDY != 0.0)) {
            // The camera turns a fixed 0.15 degrees per pixel here; vanilla also scales the turn
            // by the mouse sensitivity option and honours inverted Y and smooth camera.
            mc.player.setYRot(mc.player.getYRot() + (float) accumulatedDX * 0.15F);
            mc.player.setXRot(Math.clamp(mc.player.getXRot() + (float) accumulatedDY * 0.15F, -90.0F, 90.0F));
        }
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }
}
