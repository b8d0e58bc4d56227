// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/** Keeps the added toasts in order; nothing is drawn. */
public class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        toasts.add(toast);
    }

    /** The queued toast of that class with that token, or null. */
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : toasts) {
            if (type.isInstance(toast) && token.equals(toast.getToken())) {
                return type.cast(toast);
            }
        }
        return null;
    }

    /** Every toast added so far, oldest first. */
    public List<Toast> getToasts() {
        return toasts;
    }

    public double getNotificationDisplayTimeMultiplier() {
        return 1.0;
    }
}
