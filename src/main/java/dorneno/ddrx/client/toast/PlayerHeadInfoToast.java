/*
 * Draws a fixed 260×40 toast with an optional player head, a bold title and one message line cut
 * to fit the width. update switches the wanted visibility to HIDE once the elapsed visibility time
 * reaches displayMs scaled by the manager's multiplier. extractRenderState draws the panel, the
 * head and both text lines.
 */
package dorneno.ddrx.client.toast;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

public final class PlayerHeadInfoToast implements Toast {
    private static final int WIDTH = 260;
    private static final int HEIGHT = 40;
    private static final int HEAD = 22;
    private static final long DISPLAY_MS = 6000L;

    private final String username;
    private final Component title;
    private final Component message;
    private final Object token;
    private final long displayMs;
    private Visibility wantedVisibility = Visibility.SHOW;

    public PlayerHeadInfoToast(String username, Component title, Component message, Object token) {
        this(username, title, message, token, DISPLAY_MS);
    }

    public PlayerHeadInfoToast(String username, Component title, Component message, Object token, long displayMs) {
        this.username = username == null ? "" : username.trim();
        this.title = title;
        this.message = message;
        // With a null token, each toast is its own key, so it never merges with another.
        this.token = token != null ? token : this;
        // A display time of zero or less falls back to 6000 ms.
        this.displayMs = displayMs > 0L ? displayMs : DISPLAY_MS;
        if (!this.username.isEmpty()) PlayerHeads.prefetch(this.username);
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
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
        double mult = manager.getNotificationDisplayTimeMultiplier();
        // The product is truncated to long. For example, displayMs 3000 with a multiplier of 1.5
        // hides the toast at 4500 ms.
        wantedVisibility = visibilityTime >= (long) (displayMs * mult) ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

        int textX = 10;
        if (!username.isEmpty()) {
            // The head is centred vertically: (40 - 22) / 2 = 9.
            int headY = (HEIGHT - HEAD) / 2;
            PlayerHeads.draw(gfx, username, 8, headY, HEAD);
            // With a head the text starts at 38 (8 + 22 + 8); without one it starts at 10.
            textX = 8 + HEAD + 8;
        }

        DorneNoText.drawUiString(gfx, font, title, textX, 8, 0xFFFFFFFF, false, false);
        // Only a single line is drawn. With a head, text past 260 - 38 - 8 = 214 pixels is cut
        // off.
        String line = font.plainSubstrByWidth(message.getString(), WIDTH - textX - 8);
        // The second line sits at y 18: the 8 px top margin plus a 9 px font line plus 1.
        DorneNoText.drawUiString(gfx, font, Component.literal(line), textX, 8 + 9 + 1, 0xFFB0B6C0, false, false);
    }
}
