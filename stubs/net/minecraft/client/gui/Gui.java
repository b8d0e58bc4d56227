// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/** Holds the open screen, the loading overlay, the HUD and the toasts (Minecraft.gui). */
public class Gui {
    public final Hud hud = new Hud();
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;
    private Overlay overlay;

    public Gui(Minecraft minecraft) {
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    /** Shows a loading overlay over everything (null removes it). */
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /** Closes the old screen (removed()) and opens the new one at the window's GUI size; null closes. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) {
            old.removed();
        }
        screen = next;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.screen = next;
            // The world takes the mouse (it turns the camera); a screen gives it back.
            mc.mouseHandler.setMouseGrabbed(next == null);
        }
        if (next != null) {
            Window window = mc != null ? mc.getWindow() : null;
            next.init(window != null ? window.getGuiScaledWidth() : 640, window != null ? window.getGuiScaledHeight() : 360);
        }
    }
}
