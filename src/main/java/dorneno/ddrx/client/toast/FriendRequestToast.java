/*
 * Shows a friend request from a launcher notification as a two-slot toast with accept and reject
 * buttons. Each frame the toast manager calls update, which registers the toast with
 * ToastClickDispatcher once and picks its visibility, and extractRenderState, which draws it and
 * stores the button rectangles in toast-local coordinates. Clicks arrive through
 * dorneno$handleClick in screen coordinates and are shifted by the origin from
 * dorneno$setScreenOrigin, so hit testing needs an origin and a prior render. Either button closes
 * the toast, but only accept contacts the launcher.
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

/**
 * Toast for an incoming friend request, with accept and reject buttons.
 */
public final class FriendRequestToast implements Toast, ClickableToast {
	private static final int WIDTH = 220;
	private static final int HEIGHT = 58;
	private static final int HEAD = 22;
	private static final int BTN_W = 58;
	private static final int BTN_H = 16;
	/**
	 * Base lifetime in milliseconds; update multiplies it by the manager's display-time
	 * multiplier.
	 */
	private static final long DISPLAY_MS = 20_000L;

	private final String username;
	private final Component title;
	private final Component message;
	/**
	 * Key returned by getToken: the notification id, or the trimmed username when the id is null.
	 */
	private final Object token;
	private Visibility wantedVisibility = Visibility.SHOW;
	/**
	 * Lets update register with the dispatcher only once per showing; onFinishedRendering clears
	 * it again.
	 */
	private boolean registered;
	/**
	 * Set by either button; once true, update hides the toast whatever the elapsed time, and later
	 * clicks are refused.
	 */
	private boolean finished;

	private int originX;
	private int originY;
	/**
	 * Stays false until dorneno$setScreenOrigin is first called; without it neither hover nor
	 * clicks can be mapped to local coordinates.
	 */
	private boolean hasOrigin;
	private int acceptX;
	private int acceptY;
	private int rejectX;
	private int rejectY;

	public FriendRequestToast(LauncherNotificationsIPC.LauncherNotification notification) {
		// A null username becomes the empty string, which the accept path checks with isBlank
		// before calling the launcher.
		this.username = notification.username() == null ? "" : notification.username().trim();
		this.title = Component.translatable("text.dorneno.toast.friend_request.title");
		String msg = notification.message();
		if (msg != null && !msg.isBlank())
			this.message = Component.literal(msg);
		else
			this.message = Component.translatable("text.dorneno.toast.friend_request.body", this.username);
		this.token = notification.id() != null ? notification.id() : this.username;
		// Requests the head at construction rather than on the first draw.
		PlayerHeads.prefetch(this.username);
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
		return 2;
	}

	@Override
	public Object getToken() {
		return this.token;
	}

	@Override
	public Visibility getWantedVisibility() {
		return this.wantedVisibility;
	}

	@Override
	public void update(ToastManager manager, long visibilityTime) {
		if (!this.registered) {
			ToastClickDispatcher.register(this);
			this.registered = true;
		}
		double mult = manager.getNotificationDisplayTimeMultiplier();
		// Example: with multiplier 1.0 the toast shows while visibilityTime is under 20000, with
		// 2.0 under 40000; a finished toast hides at once.
		if (!this.finished && visibilityTime < (long) (DISPLAY_MS * mult))
			this.wantedVisibility = Visibility.SHOW;
		else
			this.wantedVisibility = Visibility.HIDE;
	}

	@Override
	public void onFinishedRendering() {
		// Clearing registered lets update register again if the manager shows this toast once
		// more.
		ToastClickDispatcher.unregister(this);
		this.registered = false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
		GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

		int pad = 8;
		int headY = 14;
		PlayerHeads.draw(gfx, this.username, pad, headY, HEAD);
		// textX is 8 + 22 + 8 = 38, so the message is cut to 220 - 38 - 10 = 172 pixels and drawn
		// as one line under the title.
		int textX = pad + HEAD + 8;
		DorneNoText.drawUiString(gfx, font, this.title, textX, 6, 0xFFFFFFFF, false, false);
		String line = font.plainSubstrByWidth(this.message.getString(), WIDTH - textX - 10);
		DorneNoText.drawUiString(gfx, font, Component.literal(line), textX, 6 + font.lineHeight + 1, 0xFFB0B6C0, false, false);

		// Recomputed each frame and kept so dorneno$handleClick tests the last drawn layout: both
		// buttons sit at y = 58 - 16 - 8 = 34, accept covering x 88 to 145 and reject 152 to 209.
		this.acceptX = 88;
		this.rejectX = 152;
		this.acceptY = HEIGHT - BTN_H - 8;
		this.rejectY = this.acceptY;
		Minecraft mc = Minecraft.getInstance();
		// Integer.MIN_VALUE lies outside every button, so nothing is drawn hovered when there is
		// no origin or window or the mouse is grabbed.
		int mouseX = Integer.MIN_VALUE;
		int mouseY = Integer.MIN_VALUE;
		if (this.hasOrigin && mc != null && mc.getWindow() != null && !mc.mouseHandler.isMouseGrabbed()) {
			// Scaled cursor position minus the origin gives toast-local coordinates, the same
			// space as the button fields.
			mouseX = (int) mc.mouseHandler.getScaledXPos(mc.getWindow()) - this.originX;
			mouseY = (int) mc.mouseHandler.getScaledYPos(mc.getWindow()) - this.originY;
		}
		drawButton(gfx, font, this.acceptX, this.acceptY, BTN_W, BTN_H, Component.translatable("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
		drawButton(gfx, font, this.rejectX, this.rejectY, BTN_W, BTN_H, Component.translatable("text.dorneno.toast.btn_reject"), false, mouseX, mouseY);
	}

	private static void drawButton(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h, Component label, boolean accent, int mouseX, int mouseY) {
		// Half-open bounds, as in hit, so the hover area matches the clickable area exactly.
		boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
		int fill = accent
				? (hovered ? 0xE04A8CFF : 0xD0397AEE)
				: (hovered ? 0x66FF6B6B : 0x44C05050);
		int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
		GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
		int textW = font.width(label);
		// Centres the label; a 30-pixel label in the 58-wide button starts (58 - 30) / 2 = 14
		// pixels in.
		DorneNoText.drawUiString(gfx, font, label, x + (w - textW) / 2, y + (h - font.lineHeight) / 2, 0xFFFFFFFF, false, false);
	}

	@Override
	public void dorneno$setScreenOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
		this.hasOrigin = true;
	}

	@Override
	public boolean dorneno$handleClick(double mouseX, double mouseY) {
		if (this.finished || !this.hasOrigin || this.wantedVisibility == Visibility.HIDE)
			return false;
		// Example: origin (300, 10) and a click at (400, 50) give local (100, 40), which falls
		// inside accept since 88 <= 100 < 146 and 34 <= 40 < 50.
		double lx = mouseX - this.originX;
		double ly = mouseY - this.originY;
		if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT)
			return false;

		if (hit(lx, ly, this.acceptX, this.acceptY, BTN_W, BTN_H)) {
			// Finishing, hiding and unregistering happen before the launcher call, so a second
			// click cannot send it again.
			this.finished = true;
			this.wantedVisibility = Visibility.HIDE;
			ToastClickDispatcher.unregister(this);
			if (!this.username.isBlank())
				FriendsLauncherIPC.acceptFriendAsync(this.username, ignored -> {});
			return true;
		}
		if (hit(lx, ly, this.rejectX, this.rejectY, BTN_W, BTN_H)) {
			// Reject only closes the toast locally; no launcher call is made.
			this.finished = true;
			this.wantedVisibility = Visibility.HIDE;
			ToastClickDispatcher.unregister(this);
			return true;
		}
		// Any other point inside the toast still returns true, so clicks beside or between the
		// buttons are claimed too.
		return true;
	}

	private static boolean hit(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}
}
