/*
 * Keeps the clickable toasts that are currently on screen and forwards left mouse presses to them.
 * Toasts call register and unregister themselves. The list is a CopyOnWriteArrayList so a toast
 * can unregister, even from inside its own click handler, while the list is being walked.
 * onMouseButton returns true when a toast has consumed the click.
 */
package dorneno.ddrx.client.toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

public final class ToastClickDispatcher {
    private static final List<ClickableToast> ACTIVE = new CopyOnWriteArrayList<>();

    private ToastClickDispatcher() {}

    public static void register(ClickableToast toast) {
        // The contains check stops a toast from being added twice.
        if (toast != null && !ACTIVE.contains(toast)) ACTIVE.add(toast);
    }

    public static void unregister(ClickableToast toast) {
        ACTIVE.remove(toast);
    }

    public static boolean onMouseButton(MouseHandler mouse, MouseButtonInfo button, int action) {
        // Only left-button presses are handled. Releases and other buttons pass through.
        if (action != GLFW.GLFW_PRESS || button == null || button.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
        Minecraft mc = Minecraft.getInstance();
        // While the mouse is grabbed for in-game look, no toast gets clicks.
        if (mc == null || mc.getWindow() == null || mouse.isMouseGrabbed()) return false;
        if (ACTIVE.isEmpty()) return false;
        double mx = mouse.getScaledXPos(mc.getWindow());
        double my = mouse.getScaledYPos(mc.getWindow());
        // Walks from the newest registration to the oldest and stops at the first toast that
        // reports the click as handled.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            if (ACTIVE.get(i).dorneno$handleClick(mx, my)) return true;
        }
        return false;
    }
}
