package dorneno.ddrx.client.compat.legacy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;

import org.joml.Matrix4f;

import dorneno.ddrx.client.toast.ClickableToast;

/**
 * 1.21.1 toast contract: {@code render(GuiGraphics, ToastComponent, long)} returning a
 * visibility, split into an update step and a draw step.
 */
public interface LegacyToast extends Toast {

    /**
     * Read twice per frame in render, so it should be stable after update.
     */
    Visibility getWantedVisibility();

    void update(ToastComponent manager, long time);

    void render(GuiGraphics gfx, Font font, long time);

    default void onFinishedRendering() {
    }

    /**
     * Defaults to slotCount so existing toasts keep their height.
     */
    default int occcupiedSlotCount() {
        return slotCount();
    }

    @Override
    default Visibility render(GuiGraphics gfx, ToastComponent manager, long time) {
        // The origin is taken before drawing so click hit tests match where the toast is drawn
        // this frame.
        if (this instanceof ClickableToast clickable) {
            // The pose translation is the toast's screen-space origin for this frame.
            Matrix4f transform = gfx.pose().last().pose();
            // m30 and m31 are the matrix translation column, rounded to whole pixels.
            clickable.dorneno$setScreenOrigin(Math.round(transform.m30()), Math.round(transform.m31()));
        }
        // update runs before render so the draw sees this frame's state.
        update(manager, time);
        render(gfx, Minecraft.getInstance().font, time);
        // The finish hook fires on every frame that reports HIDE, not just once.
        if (getWantedVisibility() == Toast.Visibility.HIDE) {
            onFinishedRendering();
        }
        return getWantedVisibility();
    }
}
