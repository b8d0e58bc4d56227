// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A plain title + message toast, keyed by its id so a second add updates it. */
public class SystemToast implements Toast {
    private final SystemToastId id;
    private Component title;
    private Component message;
    private Visibility wantedVisibility = Visibility.SHOW;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
        SystemToast existing = manager.getToast(SystemToast.class, id);
        if (existing == null) {
            manager.addToast(new SystemToast(id, title, message));
        } else {
            // Unlike Minecraft, updating does not restart the display timer, so the toast still
            // hides displayTime after it was first added.
            existing.title = title;
            existing.message = message;
        }
    }

    public Component getTitle() {
        return title;
    }

    public Component getMessage() {
        return message;
    }

    @Override
    public Object getToken() {
        return id;
    }

    @Override
    public Visibility getWantedVisibility() {
        return wantedVisibility;
    }

    @Override
    public void update(ToastManager manager, long visibilityTime) {
        wantedVisibility = visibilityTime >= id.displayTime * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
        // Only text here; Minecraft also draws the toast background.
        gfx.text(font, title, 18, 7, 0xFFFFFF00, false);
        gfx.text(font, message, 18, 18, 0xFFFFFFFF, false);
    }

    public static class SystemToastId {
        final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }
    }
}
