/*
 * Shows that a join request was accepted, as a two-slot toast with join and dismiss buttons fed
 * from a launcher notification. update registers the toast with ToastClickDispatcher on its first
 * call and sets visibility from elapsed time and the finished flag, while extractRenderState draws
 * it and records where the buttons are. dorneno$handleClick turns screen clicks into toast-local
 * ones using the origin stored by dorneno$setScreenOrigin, then compares them against the
 * rectangles saved by the last render. Join accepts and dismiss rejects the world invite through
 * the launcher, each keyed by username.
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
 * Toast shown when a join request was accepted, with join and dismiss buttons.
 */
public final class JoinRequestAcceptedToast implements Toast, ClickableToast {
	private static final int WIDTH = 220;
	private static final int HEIGHT = 58;
	private static final int HEAD = 22;
	private static final int BTN_W = 58;
	private static final int BTN_H = 16;
	/**
	 * Base lifetime of thirty seconds before the manager's multiplier is applied.
	 */
	private static final long DISPLAY_MS = 30_000L;

	private final String username;
	private final Component title;
	private final Component message;
	/**
	 * Prefers a non-blank invite id, then the notification id, and falls back to "join-ok-" plus
	 * the username when that id is null.
	 */
	private final Object token;
	private Visibility wantedVisibility = Visibility.SHOW;
	/**
	 * Guards the one-time register call in update; reset by onFinishedRendering so a reshown toast
	 * registers again.
	 */
	private boolean registered;
	/**
	 * Once a button is pressed this forces HIDE in update and makes dorneno$handleClick refuse
	 * further clicks.
	 */
	private boolean finished;

	private int originX;
	private int originY;
	/**
	 * False until the first dorneno$setScreenOrigin call, so no hover or click is processed before
	 * the toast's position is known.
	 */
	private boolean hasOrigin;
	private int joinX;
	private int joinY;
	private int dismissX;
	private int dismissY;

	public JoinRequestAcceptedToast(LauncherNotificationsIPC.LauncherNotification notification) {
		// Trimmed, with null mapped to the empty string; both button actions skip the launcher
		// when it is blank.
		this.username = notification.username() == null ? "" : notification.username().trim();
		this.title = Component.translatable("text.dorneno.toast.join_request_accepted.title");
		String msg = notification.message();
		if (msg != null && !msg.isBlank())
			this.message = Component.literal(msg);
		else
			this.message = Component.translatable("text.dorneno.toast.join_request_accepted.body", this.username);
		// A blank invite id falls through to the notification id rather than becoming the key.
		String tokenKey = !notification.inviteId().isBlank()
				? notification.inviteId() : notification.id();
		this.token = tokenKey != null ? tokenKey : ("join-ok-" + this.username);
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
		// Example: multiplier 1.5 keeps the toast visible until visibilityTime reaches (long)
		// (30000 * 1.5) = 45000.
		if (!this.finished && visibilityTime < (long) (DISPLAY_MS * mult))
			this.wantedVisibility = Visibility.SHOW;
		else
			this.wantedVisibility = Visibility.HIDE;
	}

	@Override
	public void onFinishedRendering() {
		// Ends click routing when the manager stops rendering the toast, whether it timed out or
		// was closed by a button.
		ToastClickDispatcher.unregister(this);
		this.registered = false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime) {
		GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

		int pad = 8;
		int headY = 14;
		PlayerHeads.draw(gfx, this.username, pad, headY, HEAD);
		// The 38-pixel text column leaves 220 - 38 - 10 = 172 pixels, so a longer message is cut
		// to fit one line.
		int textX = pad + HEAD + 8;
		DorneNoText.drawUiString(gfx, font, this.title, textX, 6, 0xFFFFFFFF, false, false);
		String line = font.plainSubstrByWidth(this.message.getString(), WIDTH - textX - 10);
		DorneNoText.drawUiString(gfx, font, Component.literal(line), textX, 6 + font.lineHeight + 1, 0xFFB0B6C0, false, false);

		// Stored each frame for hit testing: both buttons sit at y = 34, join from x 88 to 145 and
		// dismiss from 152 to 209, leaving a 6-pixel gap.
		this.joinX = 88;
		this.dismissX = 152;
		this.joinY = HEIGHT - BTN_H - 8;
		this.dismissY = this.joinY;
		Minecraft mc = Minecraft.getInstance();
		// Integer.MIN_VALUE can never fall inside a button, so hover stays off with no origin or
		// window or a grabbed mouse.
		int mouseX = Integer.MIN_VALUE;
		int mouseY = Integer.MIN_VALUE;
		if (this.hasOrigin && mc != null && mc.getWindow() != null && !mc.mouseHandler.isMouseGrabbed()) {
			// Shifts the scaled cursor into toast-local space to match the stored button
			// positions.
			mouseX = (int) mc.mouseHandler.getScaledXPos(mc.getWindow()) - this.originX;
			mouseY = (int) mc.mouseHandler.getScaledYPos(mc.getWindow()) - this.originY;
		}
		drawButton(gfx, font, this.joinX, this.joinY, BTN_W, BTN_H, Component.translatable("text.dorneno.friends.btn_join"), true, mouseX, mouseY);
		drawButton(gfx, font, this.dismissX, this.dismissY, BTN_W, BTN_H, Component.translatable("text.dorneno.toast.btn_dismiss"), false, mouseX, mouseY);
	}

	private static void drawButton(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h, Component label, boolean accent, int mouseX, int mouseY) {
		// Uses the same half-open test as hit, so what looks hovered is exactly what is clickable.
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
		// No click is handled after a button press, before an origin is set, or while hidden.
		if (this.finished || !this.hasOrigin || this.wantedVisibility == Visibility.HIDE)
			return false;
		double lx = mouseX - this.originX;
		double ly = mouseY - this.originY;
		// Example: origin (300, 10) and a click at (470, 45) give local (170, 35), inside dismiss
		// since 152 <= 170 < 210 and 34 <= 35 < 50.
		if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT)
			return false;

		if (hit(lx, ly, this.joinX, this.joinY, BTN_W, BTN_H)) {
			// State is closed off before the async call, so a repeated click cannot accept the
			// invite twice.
			this.finished = true;
			this.wantedVisibility = Visibility.HIDE;
			ToastClickDispatcher.unregister(this);
			// The callback ignores its result; nothing is sent for a blank username.
			if (!this.username.isBlank())
				FriendsLauncherIPC.acceptWorldInviteAsync(this.username, ignored -> {});
			return true;
		}
		if (hit(lx, ly, this.dismissX, this.dismissY, BTN_W, BTN_H)) {
			this.finished = true;
			this.wantedVisibility = Visibility.HIDE;
			ToastClickDispatcher.unregister(this);
			// Unlike a plain close, dismiss tells the launcher to reject the invite.
			if (!this.username.isBlank())
				FriendsLauncherIPC.rejectWorldInviteAsync(this.username, ignored -> {});
			return true;
		}
		// Clicks inside the toast but off both buttons still return true.
		return true;
	}

	private static boolean hit(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}
}
