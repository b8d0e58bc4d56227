/*
 * Shows a launcher world-invite notification as a clickable toast with the inviter's head, a
 * title, a one-line message and Accept and Reject buttons. The constructor fixes the text and the
 * token. update() registers the toast with ToastClickDispatcher and picks visibility from the
 * dismiss check and the elapsed time. Each render records the button rectangles in toast-local
 * coordinates. The origin from dorneno$setScreenOrigin lets hover and dorneno$handleClick map
 * screen mouse positions into that same space. A click on either button ends the toast and sends
 * the matching async launcher request.
 */
package dorneno.ddrx.client.toast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

public final class WorldInviteToast implements Toast, ClickableToast {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 58;
    private static final int HEAD = 22;
    private static final int BTN_W = 58;
    private static final int BTN_H = 16;
    /**
     * Base display time; update() multiplies it by the manager's notification time multiplier, so
     * a multiplier of 1.5 keeps the toast up for 45 000 ms.
     */
    private static final long DISPLAY_MS = 30_000L;

    private final String username;
    private final Component title;
    private final Component message;
    /**
     * Identifies this toast to the manager and to TokenDismissToast. It is the invite id when that
     * is non-blank, else the notification id, else the trimmed username.
     */
    private final Object token;

    private Visibility wantedVisibility = Visibility.SHOW;
    /**
     * Tracks whether this toast is currently registered for clicks. update() registers it only
     * when this is false, and onFinishedRendering() clears it so a later update can register
     * again.
     */
    private boolean registered;
    /**
     * Once true, the toast stays hidden and ignores clicks; it is set by a matching dismissal or
     * by either button.
     */
    private boolean finished;

    /**
     * Screen position of the toast's top-left corner. Until hasOrigin is set, no button shows
     * hover and every click is refused.
     */
    private int originX;
    private int originY;
    private boolean hasOrigin;
    /**
     * Button positions in toast-local coordinates, written on each render and read by
     * dorneno$handleClick.
     */
    private int acceptX;
    private int acceptY;
    private int rejectX;
    private int rejectY;

    public WorldInviteToast(LauncherNotificationsIPC.LauncherNotification notification) {
        // A null username becomes empty, which later suppresses the accept and reject launcher
        // calls.
        this.username = notification.username() == null ? "" : notification.username().trim();
        this.title = Component.translatable("text.dorneno.toast.world_invite.title");
        String msg = notification.message();
        // A non-blank launcher message is shown verbatim. Otherwise the translated body is built
        // from the username and world name, with "?" used when the world name is null or blank.
        this.message = msg != null && !msg.isBlank()
                ? Component.literal(msg)
                : Component.translatable("text.dorneno.toast.world_invite.body",
                this.username,
                notification.worldName() != null && !notification.worldName().isBlank()
                        ? notification.worldName() : "?");
        String tokenKey = !notification.inviteId().isBlank() ? notification.inviteId() : notification.id();
        this.token = tokenKey != null ? tokenKey : this.username;
        PlayerHeads.prefetch(username);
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
    public int occcupiedSlotCount() {
        // Claims two stacking slots for the 58-pixel-high toast.
        return 2;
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
        // Registers on the first update after construction, or after onFinishedRendering cleared
        // the flag, so each showing adds exactly one registration.
        if (!registered) {
            ToastClickDispatcher.register(this);
            registered = true;
        }
        // A cancellation of this invite (world-invite-cancelled) closes the toast.
        if (TokenDismissToast.dismissed(manager, token)) finished = true;
        double mult = manager.getNotificationDisplayTimeMultiplier();
        // Visibility time is compared with the scaled limit. Once finished is set, HIDE is chosen
        // whatever the time, so a dismissed or answered toast is hidden.
        if (!finished && visibilityTime < (long) (DISPLAY_MS * mult)) {
            wantedVisibility = Visibility.SHOW;
        } else {
            wantedVisibility = Visibility.HIDE;
        }
    }

    @Override
    public void onFinishedRendering() {
        // Ends click handling when the manager finishes drawing the toast.
        ToastClickDispatcher.unregister(this);
        registered = false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
        // The panel spans (0,0) to (WIDTH, HEIGHT) because render coordinates here are
        // toast-local.
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10,
            0xE0182028, 0x30D2DEEA, 1);

        int headX = 8;
        int headY = 14;
        PlayerHeads.draw(gfx, username, headX, headY, HEAD);

        // Text starts right of the head at 8 + 22 + 8 = 38, so the message is cut to 220 - 38 - 10
        // = 172 pixels on a single line.
        int textX = headX + HEAD + 8;
        DorneNoText.drawUiString(gfx, font, title, textX, 6, 0xFFFFFFFF, false, false);
        String line = font.plainSubstrByWidth(message.getString(), WIDTH - textX - 10);
        DorneNoText.drawUiString(gfx, font, Component.literal(line),
            textX, 6 + font.lineHeight + 1, 0xFFB0B6C0, false, false);

        // Buttons are right-aligned with a 6-pixel gap: Accept at x 88 and Reject at 152, ending
        // at 210 to leave a 10-pixel margin. Both sit at y 58 - 16 - 8 = 34.
        acceptX = WIDTH - (BTN_W * 2 + 6) - 10;
        rejectX = acceptX + BTN_W + 6;
        acceptY = HEIGHT - BTN_H - 8;
        rejectY = acceptY;

        Minecraft mc = Minecraft.getInstance();
        // Integer.MIN_VALUE leaves both buttons unhovered while there is no origin yet or the
        // mouse is grabbed.
        int mouseX = Integer.MIN_VALUE;
        int mouseY = Integer.MIN_VALUE;
        if (hasOrigin && mc != null && mc.getWindow() != null && !mc.mouseHandler.isMouseGrabbed()) {
            // Subtracts the recorded origin so the scaled cursor position lands in the same
            // toast-local space as the button rectangles.
            mouseX = (int) mc.mouseHandler.getScaledXPos(mc.getWindow()) - originX;
            mouseY = (int) mc.mouseHandler.getScaledYPos(mc.getWindow()) - originY;
        }

        drawButton(gfx, font, acceptX, acceptY, BTN_W, BTN_H,
            Component.translatable("text.dorneno.friends.btn_accept"),
            true, mouseX, mouseY);
        drawButton(gfx, font, rejectX, rejectY, BTN_W, BTN_H,
            Component.translatable("text.dorneno.toast.btn_reject"),
            false, mouseX, mouseY);
    }

    private static void drawButton(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h,
                                   Component label, boolean accent, int mouseX, int mouseY) {
        // Bounds are half-open, so a pixel at x + w is outside and adjacent rectangles never both
        // report a hover.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = accent
            ? (hovered ? 0xE04A8CFF : 0xD0397AEE)
            : (hovered ? 0x66FF6B6B : 0x44C05050);
        int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
        // Passes the far corner x + w, y + h, with a radius of half the height for pill-shaped
        // ends. Accept gets the blue accent colors and Reject the red ones.
        GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
        int textW = font.width(label);
        // Centers the label; a label wider than the button gets a negative offset and overflows on
        // both sides.
        int textX = x + (w - textW) / 2;
        DorneNoText.drawUiString(gfx, font, label, textX, y + (h - font.lineHeight) / 2, 0xFFFFFFFF, false, false);
    }

    @Override
    public void dorneno$setScreenOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.hasOrigin = true;
    }

    @Override
    public boolean dorneno$handleClick(double mouseX, double mouseY) {
        // Refuses clicks before an origin is known and after the toast has ended or is hiding.
        if (finished || !hasOrigin || wantedVisibility == Visibility.HIDE) {
            return false;
        }
        double lx = mouseX - originX;
        double ly = mouseY - originY;
        // Clicks outside the toast's rectangle report not handled.
        if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT) {
            return false;
        }
        if (hit(lx, ly, acceptX, acceptY, BTN_W, BTN_H)) {
            // Marks the toast finished and unregisters at once, so a second click cannot send
            // another request. The launcher call is skipped when the username is blank.
            finished = true;
            wantedVisibility = Visibility.HIDE;
            ToastClickDispatcher.unregister(this);
            if (!username.isBlank()) {
                FriendsLauncherIPC.acceptWorldInviteAsync(username, null);
            }
            return true;
        }
        if (hit(lx, ly, rejectX, rejectY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = Visibility.HIDE;
            ToastClickDispatcher.unregister(this);
            if (!username.isBlank()) {
                FriendsLauncherIPC.rejectWorldInviteAsync(username, null);
            }
            return true;
        }
        // A click inside the toast that hits neither button is still reported as handled.
        return true;
    }

    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
