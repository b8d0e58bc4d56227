/*
 * Shows an incoming voice call as a 220×58 toast that takes two slots, with Accept and Reject
 * buttons and a 25 second lifetime. It registers with ToastClickDispatcher on its first update and
 * unregisters in onFinishedRendering or when a button is hit. dorneno$setScreenOrigin supplies the
 * toast's screen position, without which hover and clicks are ignored. extractRenderState stores
 * the button positions that dorneno$handleClick tests against.
 */
package dorneno.ddrx.client.toast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.cloudclient.VoiceLauncherIPC;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

public final class VoiceCallToast implements Toast, ClickableToast {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 58;
    private static final int HEAD = 22;
    private static final int BTN_W = 58;
    private static final int BTN_H = 16;
    private static final long DISPLAY_MS = 25_000L;

    private final String username;
    private final Component title;
    private final Component message;
    private final Object token;
    private Visibility wantedVisibility = Visibility.SHOW;
    /**
     * Makes update register the toast only once. It is reset in onFinishedRendering, so a later
     * update registers it again.
     */
    private boolean registered;
    /**
     * Set by either button; it forces HIDE and blocks any further clicks.
     */
    private boolean finished;
    private int originX;
    private int originY;
    private boolean hasOrigin;
    private int acceptX;
    private int acceptY;
    private int rejectX;
    private int rejectY;

    public VoiceCallToast(LauncherNotificationsIPC.LauncherNotification notification) {
        this.username = notification.username() == null ? "" : notification.username().trim();
        this.title = Component.translatable("text.dorneno.toast.voice_call.title");
        String msg = notification.message();
        this.message = msg != null && !msg.isBlank() ? Component.literal(msg)
                : Component.translatable("text.dorneno.toast.voice_call.body", username);
        // Without an id, the token is derived from the username, e.g. "voice-Alex". Two id-less
        // calls from the same user therefore share a token.
        this.token = notification.id() != null ? notification.id() : "voice-" + username;
        PlayerHeads.prefetch(username);
    }

    @Override public int width() { return WIDTH; }
    @Override public int height() { return HEIGHT; }
    @Override public int occcupiedSlotCount() { return 2; }
    @Override public Object getToken() { return token; }
    @Override public Visibility getWantedVisibility() { return wantedVisibility; }

    @Override
    public void update(ToastManager manager, long visibilityTime) {
        if (!registered) {
            ToastClickDispatcher.register(this);
            registered = true;
        }
        double mult = manager.getNotificationDisplayTimeMultiplier();
        // Hides once finished or after 25000 ms times the multiplier, e.g. 50 s with a multiplier
        // of 2.
        if (finished || visibilityTime >= (long) (DISPLAY_MS * mult)) wantedVisibility = Visibility.HIDE;
        else wantedVisibility = Visibility.SHOW;
    }

    @Override
    public void onFinishedRendering() {
        ToastClickDispatcher.unregister(this);
        registered = false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);
        int headX = 8;
        int headY = 14;
        PlayerHeads.draw(gfx, username, headX, headY, HEAD);
        int textX = headX + HEAD + 8;
        DorneNoText.drawUiString(gfx, font, title, textX, 6, 0xFFFFFFFF, false, false);
        // The message is cut to 220 - 38 - 10 = 172 pixels.
        String line = font.plainSubstrByWidth(message.getString(), WIDTH - textX - 10);
        DorneNoText.drawUiString(gfx, font, Component.literal(line), textX, 6 + 9 + 1, 0xFFB0B6C0, false, false);

        // Fixed positions inside the 220×58 panel: Accept spans x 88–145, Reject x 152–209, and
        // both span y 34–49.
        acceptX = 88;
        rejectX = 152;
        acceptY = 34;
        rejectY = acceptY;

        Minecraft mc = Minecraft.getInstance();
        // The MIN_VALUE sentinels mean no button is drawn hovered until the origin is known and
        // the mouse is free.
        int mouseX = Integer.MIN_VALUE;
        int mouseY = Integer.MIN_VALUE;
        if (hasOrigin && mc != null && mc.getWindow() != null && !mc.mouseHandler.isMouseGrabbed()) {
            // Subtracts the origin to convert the scaled screen position into toast-local
            // coordinates, matching the button coordinates.
            mouseX = (int) mc.mouseHandler.getScaledXPos(mc.getWindow()) - originX;
            mouseY = (int) mc.mouseHandler.getScaledYPos(mc.getWindow()) - originY;
        }
        drawButton(gfx, font, acceptX, acceptY, BTN_W, BTN_H,
                Component.translatable("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
        drawButton(gfx, font, rejectX, rejectY, BTN_W, BTN_H,
                Component.translatable("text.dorneno.toast.btn_reject"), false, mouseX, mouseY);
    }

    private static void drawButton(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h,
                                   Component label, boolean accent, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = accent
                ? (hovered ? 0xE04A8CFF : 0xD0397AEE)
                : (hovered ? 0x66FF6B6B : 0x44C05050);
        int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
        // The corner radius h / 2 (8 for 16 px buttons) makes the buttons pill-shaped.
        GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
        int textW = font.width(label);
        // Centres the label horizontally and vertically; for a 16 px button the text sits (16 - 9)
        // / 2 = 3 px down.
        DorneNoText.drawUiString(gfx, font, label, x + (w - textW) / 2, y + (h - 9) / 2, 0xFFFFFFFF, false, false);
    }

    @Override
    public void dorneno$setScreenOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.hasOrigin = true;
    }

    @Override
    public boolean dorneno$handleClick(double mouseX, double mouseY) {
        // Returning false lets the dispatcher offer the click to the next toast.
        if (finished || !hasOrigin || wantedVisibility == Visibility.HIDE) return false;
        double lx = mouseX - originX;
        double ly = mouseY - originY;
        // Clicks outside the panel return false so they are not consumed.
        if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT) return false;
        if (hit(lx, ly, acceptX, acceptY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = Visibility.HIDE;
            // Unregisters before starting the async call, so a second click cannot trigger another
            // action.
            ToastClickDispatcher.unregister(this);
            VoiceLauncherIPC.joinAsync();
            return true;
        }
        if (hit(lx, ly, rejectX, rejectY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = Visibility.HIDE;
            ToastClickDispatcher.unregister(this);
            VoiceLauncherIPC.rejectAsync();
            return true;
        }
        // A click inside the panel but off both buttons still returns true, which consumes it so
        // it does not reach whatever is underneath.
        return true;
    }

    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        // Uses half-open ranges, so x 146 misses Accept (88 + 58) and the 6 px gap before Reject
        // at 152 hits nothing.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
