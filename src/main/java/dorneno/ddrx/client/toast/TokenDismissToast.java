/*
 * A zero-size toast that never shows and draws nothing, used only as a marker in the toast
 * manager. Adding one with a token records that token as dismissed, and dismissed asks the manager
 * whether such a marker is present. It reports zero width, height and occupied slots.
 */
package dorneno.ddrx.client.toast;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

/** Invisible, always-hidden placeholder toast carrying the given token. */
public final class TokenDismissToast implements Toast {
    private final Object token;
    private Visibility wantedVisibility = Visibility.HIDE;

    public TokenDismissToast(Object token) {
        // With a null token the marker keys on itself, so dismissed can never find it by any
        // outside token.
        this.token = token != null ? token : this;
    }

    /** Whether a dismiss toast with that token is in the manager. */
    public static boolean dismissed(ToastManager manager, Object token) {
        // The lookup is restricted to this class, so another toast type that holds the same token
        // does not count.
        return manager.getToast(TokenDismissToast.class, token) != null;
    }

    @Override
    public int width() {
        return 0;
    }

    @Override
    public int height() {
        return 0;
    }

    @Override
    public int occcupiedSlotCount() {
        return 0;
    }

    @Override
    public Object getToken() {
        return token;
    }

    @Override
    public Visibility getWantedVisibility() {
        return wantedVisibility;
    }

    @Override
    public void update(ToastManager manager, long visibilityTime) {
        // Re-asserts HIDE on every update, so the marker never becomes visible.
        wantedVisibility = Visibility.HIDE;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
    }
}
