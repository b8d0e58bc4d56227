/*
 * Shows an incoming join request as a two-slot toast with accept and deny buttons, built from a
 * launcher notification. On its first update call it registers with ToastClickDispatcher, and each
 * update sets visibility from elapsed time and the finished flag; extractRenderState draws the
 * toast and saves the button rectangles. dorneno$handleClick maps a screen click to toast space
 * with the origin from dorneno$setScreenOrigin and checks it against those rectangles. Accepting
 * sends a LAN invite through SilentLanInvite, and denying answers the request through
 * FriendsLauncherIPC.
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
import dorneno.ddrx.client.cloudclient.SilentLanInvite;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * Toast for an incoming join request, with accept and deny buttons.
 */
public final class JoinRequestToast implements Toast, ClickableToast {
	private static final int WIDTH = 220;
	private static final int HEIGHT = 58;
	private static final int HEAD = 22;
	private static final int BTN_W = 58;
	private static final int BTN_H = 16;
	/**
	 * Base lifetime in milliseconds, scaled in update by the manager's multiplier.
	 */
	private static final long DISPLAY_MS = 30_000L;

	private final String username;
	private final Component title;
	private final Component message;
	/**
	 * The notification id when present, otherwise "join-req-" plus the username, so requests
	 * without an id are still keyed per user.
	 */
	private final Object token;
	private Visibility wantedVisibility = Visibility.SHOW;
	/**
	 * Makes registration in update happen once; onFinishedRendering sets it back to false.
	 */
	private boolean registered;
	/**
	 * Set by either button; from then on update returns HIDE and clicks are refused.
	 */
	private boolean finished;

	private int originX;
	private int originY;
	/**
	 * Without an origin the cursor cannot be placed in toast space, so hover and clicks are both
	 * skipped.
	 */
	private boolean hasOrigin;
	private int acceptX;
	private int acceptY;
	private int denyX;
	private int denyY;

	public JoinRequestToast(LauncherNotificationsIPC.LauncherNotification notification) {
		// Null becomes the empty string; both button paths call out only when the name is
		// non-blank.
		this.username = notification.username() == null ? "" : notification.username().trim();
		this.title = Component.translatable("text.dorneno.toast.join_request.title");
		String msg = notification.message();
		if (msg != null && !msg.isBlank())
			this.message = Component.literal(msg);
		else
			this.message = Component.translatable("text.dorneno.toast.join_request.body", this.username);
		this.token = notification.id() != null ? notification.id() : ("join-req-" + this.username);
		// Starts the head request as soon as the toast exists.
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
		// Example: with multiplier 1.0 the request stays up while visibilityTime < 30000; after a
		// button press it hides on the next update.
		if (!this.finished && visibilityTime < (long) (DISPLAY_MS * mult))
			this.wantedVisibility = Visibility.SHOW;
		else
			this.wantedVisibility = Visibility.HIDE;
	}

	@Override
	public void onFinishedRendering() {
		// Unregisters whenever rendering ends, covering both timeout and button close.
		ToastClickDispatcher.unregister(this);
		this.registered = false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
		GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

		int pad = 8;
		int headY = 14;
		PlayerHeads.draw(gfx, this.username, pad, headY, HEAD);
		// The message column begins at x 38, so the text is cut to 172 pixels and stays on one
		// line.
		int textX = pad + HEAD + 8;
		DorneNoText.drawUiString(gfx, font, this.title, textX, 6, 0xFFFFFFFF, false, false);
		String line = font.plainSubstrByWidth(this.message.getString(), WIDTH - textX - 10);
		DorneNoText.drawUiString(gfx, font, Component.literal(line), textX, 6 + font.lineHeight + 1, 0xFFB0B6C0, false, false);

		// Saved every frame for dorneno$handleClick: accept spans x 88 to 145 and deny 152 to 209,
		// both starting at y = 58 - 16 - 8 = 34.
		this.acceptX = 88;
		this.denyX = 152;
		this.acceptY = HEIGHT - BTN_H - 8;
		this.denyY = this.acceptY;
		Minecraft mc = Minecraft.getInstance();
		// The Integer.MIN_VALUE start values keep both buttons un-hovered until a real cursor
		// position is known.
		int mouseX = Integer.MIN_VALUE;
		int mouseY = Integer.MIN_VALUE;
		if (this.hasOrigin && mc != null && mc.getWindow() != null && !mc.mouseHandler.isMouseGrabbed()) {
			mouseX = (int) mc.mouseHandler.getScaledXPos(mc.getWindow()) - this.originX;
			mouseY = (int) mc.mouseHandler.getScaledYPos(mc.getWindow()) - this.originY;
		}
		drawButton(gfx, font, this.acceptX, this.acceptY, BTN_W, BTN_H, Component.translatable("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
		drawButton(gfx, font, this.denyX, this.denyY, BTN_W, BTN_H, Component.translatable("text.dorneno.toast.btn_deny"), false, mouseX, mouseY);
	}

	private static void drawButton(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h, Component label, boolean accent, int mouseX, int mouseY) {
		// Half-open like hit, so hover highlighting matches the click area.
		boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
		int fill = accent
				? (hovered ? 0xE04A8CFF : 0xD0397AEE)
				: (hovered ? 0x66FF6B6B : 0x44C05050);
		int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
		GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
		int textW = font.width(label);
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
		// Clicks are rejected after completion, without an origin, or while the toast is hidden.
		if (this.finished || !this.hasOrigin || this.wantedVisibility == Visibility.HIDE)
			return false;
		double lx = mouseX - this.originX;
		double ly = mouseY - this.originY;
		// Anything outside the 220 by 58 toast returns false; e.g. local (-1, 20) fails the lx < 0
		// test.
		if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT)
			return false;

		if (hit(lx, ly, this.acceptX, this.acceptY, BTN_W, BTN_H)) {
			// Finishing and unregistering before the invite means a quick second click cannot
			// invite twice.
			this.finished = true;
			this.wantedVisibility = Visibility.HIDE;
			ToastClickDispatcher.unregister(this);
			if (!this.username.isBlank())
				SilentLanInvite.inviteFriend(this.username);
			return true;
		}
		if (hit(lx, ly, this.denyX, this.denyY, BTN_W, BTN_H)) {
			this.finished = true;
			this.wantedVisibility = Visibility.HIDE;
			ToastClickDispatcher.unregister(this);
			if (!this.username.isBlank())
				FriendsLauncherIPC.respondJoinRequestAsync(this.username, false, ignored -> {});
			return true;
		}
		// A click on empty toast space still returns true.
		return true;
	}

	private static boolean hit(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}
}
