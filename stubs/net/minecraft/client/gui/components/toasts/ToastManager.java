// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The toasts in the top-right corner, one slot each, in the order added. They are drawn fully slid in and leave
 * when their toast asks to hide (its update gets the milliseconds since it was added).
 */
public class ToastManager {
    private final List<ToastInstance<?>> visibleToasts = new ArrayList<>();

    /**
     * Every toast shows at once with no slot limit; the game queues those that do not fit.
     */
    public void addToast(Toast toast) {
        int slot = visibleToasts.isEmpty() ? 0 : visibleToasts.getLast().firstSlotIndex + visibleToasts.getLast().toast.occcupiedSlotCount();
        visibleToasts.add(new ToastInstance<>(toast, slot));
    }

    /** The queued toast of that class with that token, or null. */
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : getToasts()) {
            if (type.isInstance(toast) && token.equals(toast.getToken())) {
                return type.cast(toast);
            }
        }
        return null;
    }

    /** Every toast still shown, oldest first. */
    public List<Toast> getToasts() {
        return visibleToasts.stream().<Toast>map(instance -> instance.toast).toList();
    }

    /** Drops every toast at once. */
    public void clear() {
        visibleToasts.clear();
    }

    /**
     * Fixed here; the game scales by the notification time option.
     */
    public double getNotificationDisplayTimeMultiplier() {
        return 1.0;
    }

    /** Updates and draws every toast (called once per frame by the game renderer). */
    public void extractRenderState(GuiGraphicsExtractor gfx) {
        for (ToastInstance<?> instance : List.copyOf(visibleToasts)) {
            instance.toast.update(this, System.currentTimeMillis() - instance.addedAt);
            if (instance.toast.getWantedVisibility() == Toast.Visibility.HIDE) {
                visibleToasts.remove(instance);
                instance.toast.onFinishedRendering();
            } else {
                instance.extractRenderState(gfx, gfx.guiWidth());
            }
        }
    }

    class ToastInstance<T extends Toast> {
        private final T toast;
        private final int firstSlotIndex;
        private final long addedAt = System.currentTimeMillis();
        private float visiblePortion = 1.0F;

        ToastInstance(T toast, int firstSlotIndex) {
            this.toast = toast;
            this.firstSlotIndex = firstSlotIndex;
        }

        void extractRenderState(GuiGraphicsExtractor gfx, int fullScreenWidth) {
            gfx.pose().pushMatrix();
            gfx.pose().translate(toast.xPos(fullScreenWidth, visiblePortion), toast.yPos(firstSlotIndex));
            toast.extractRenderState(gfx, Minecraft.getInstance().font, System.currentTimeMillis() - addedAt);
            gfx.pose().popMatrix();
        }
    }
}
