/*
 * Lists every stored waypoint as a scrolling row, with buttons to create, edit, show or hide, and
 * delete the selected one. The selection is kept as a waypoint id and resolved against
 * WaypointStore.all() when it is needed. Each frame the scroll limit is recomputed from the list
 * size, and the rows are drawn clipped to the list area. A double click or Edit opens the editor
 * for a waypoint and New opens it empty, but only while the store reports itself available.
 */
package dorneno.ddrx.client.gui;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.PillButton;

public final class WaypointManagerScreen extends DorneNoScreen {
	private final Screen parent;
	private final SmoothScroll scroll = new SmoothScroll(24.0F);
	/**
	 * Id of the selected waypoint; null until a row is clicked.
	 */
	private String selected;
	/**
	 * Together with lastClickAt, used to detect double clicks when the event's own flag is not
	 * set.
	 */
	private int lastClickIndex = -1;
	private long lastClickAt;

	public WaypointManagerScreen(Screen parent) {
		super(Component.translatable("dorneno.waypoints.name"));
		this.parent = parent;
	}

	private int listX() {
		return width / 2 - 156;
	}

	private int listTop() {
		return 62;
	}

	private int listBottom() {
		return height - 46;
	}

	@Override
	protected void init() {
		super.init();
		WaypointStore.updateScope();
		int x = listX();
		int y = height - 32;
		addRenderableWidget(new PillButton(x, y, 74, 20,
				Component.translatable("dorneno.waypoints.new"), () -> open(null))
				.accent(true));
		addRenderableWidget(new PillButton(x + 80, y, 74, 20,
				Component.translatable("dorneno.waypoints.edit"), () -> {
					if (current() != null) open(current());
				}));
		addRenderableWidget(new PillButton(x + 160, y, 74, 20,
				Component.translatable("dorneno.waypoints.show_hide"), () -> {
					// Show or hide flips enabled on waypoint.copy() and stores that copy with put.
					Waypoint waypoint = current();
					if (waypoint != null) {
						waypoint = waypoint.copy();
						waypoint.enabled = !waypoint.enabled;
						WaypointStore.put(waypoint);
					}
				}));
		addRenderableWidget(new PillButton(x + 240, y, 72, 20,
				Component.translatable("dorneno.waypoints.delete"), () -> {
					if (selected != null) WaypointStore.remove(selected);
				}));
	}

	/**
	 * Linear search by id; returns null when nothing is selected or no stored waypoint has that
	 * id.
	 */
	private Waypoint current() {
		return WaypointStore.all().stream()
				.filter(waypoint -> waypoint.id.equals(selected)).findFirst()
				.orElse(null);
	}

	private void open(Waypoint waypoint) {
		if (WaypointStore.available())
			setScreenRevealed(new WaypointEditorScreen(this, waypoint, false));
	}

	@Override
	protected void prepareFrameAnimations() {
		// Each row takes 34 pixels, a 30-pixel panel plus a 4-pixel gap. With 10 waypoints and a
		// height of 300 the list spans 62 to 254, so the limit is 340 - 192 = 148.
		scroll.setMaxScroll(
				WaypointStore.all().size() * 34 - (listBottom() - listTop()));
		scroll.tick();
	}

	private void rows(GuiGraphicsExtractor graphics) {
		int x = listX();
		int y = listTop() - Math.round(scroll.offset());
		for (Waypoint waypoint : WaypointStore.all()) {
			// Only rows overlapping the visible band are drawn; the scissor trims rows that are
			// only partly visible.
			if (y + 32 >= listTop() && y < listBottom()) {
				MenuChromeRenderer.panel(graphics, x, y, x + 312, y + 30, 3,
						waypoint.id.equals(selected) ? 0xB02C5073
								: 0xA01C2630,
						0x407EB8FF, 1);
				graphics.fill(x + 7, y + 8, x + 11, y + 22,
						waypoint.color(0.0F));
				graphics.text(font,
						(waypoint.enabled ? ""
								: Component
										.translatable(
												"dorneno.waypoints.hidden_prefix")
										.getString()
										+ " ")
								+ font.plainSubstrByWidth(waypoint.name, 210),
						x + 18, y + 4, 0xFFFFFFFF, false);
				// Coordinates are shown rounded to whole numbers.
				String detail = String.format(Locale.ROOT, "%s  %.0f / %.0f / %.0f",
						waypoint.dimension, waypoint.x, waypoint.y,
						waypoint.z);
				graphics.text(font, font.plainSubstrByWidth(detail, 286),
						x + 18, y + 17, 0xFFADBCCC, false);
			}
			y += 34;
		}
	}

	@Override
	protected void renderScreenPanels(GuiGraphicsExtractor graphics,
			int mouseX, int mouseY, float partialTick) {
		UiChrome.container(graphics, listX() - 12, 36, listX() + 324,
				listBottom() + 6, 10);
	}

	@Override
	protected void renderScreenContent(GuiGraphicsExtractor graphics,
			int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, WaypointStore.status().isEmpty()
				? Component.translatable("dorneno.waypoints.current_scope")
						.getString()
				: WaypointStore.status(), width / 2, 44, 0xFFE8EEF5);
		UiScissor.enable(graphics, listX(), listTop(), listX() + 312,
				listBottom());
		try {
			rows(graphics);
		} finally {
			graphics.disableScissor();
		}
		if (WaypointStore.all().isEmpty())
			graphics.centeredText(font, Component
					.translatable("dorneno.waypoints.empty").getString(),
					width / 2, listTop() + 24, 0xFFAFBFCE);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		if (click.button() == 0 && click.x() >= listX()
				&& click.x() < listX() + 312 && click.y() >= listTop()
				&& click.y() < listBottom()) {
			// Maps the click through the scroll offset: a click at y = 100 with offset 40 gives
			// (100 - 62 + 40) / 34 = 2.29, which is row 2.
			int index = (int) ((click.y() - listTop() + scroll.offset()) / 34);
			List<Waypoint> all = WaypointStore.all();
			if (index >= 0 && index < all.size()) {
				long now = System.currentTimeMillis();
				// A double click is the event's own flag or a second click on the same row within
				// 350 ms; resetting lastClickIndex after opening stops a third click from counting
				// again.
				boolean isDouble = doubled || index == lastClickIndex
						&& now - lastClickAt < 350L;
				lastClickIndex = index;
				lastClickAt = now;
				selected = all.get(index).id;
				if (isDouble) {
					lastClickIndex = -1;
					open(all.get(index));
				}
				return true;
			}
		}
		return super.mouseClicked(click, doubled);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY,
			double horizontal, double vertical) {
		// Every wheel event scrolls the list and is consumed, wherever the mouse is.
		scroll.onWheel(vertical);
		return true;
	}

	@Override
	public void onClose() {
		closeToRevealed(parent);
	}
}
