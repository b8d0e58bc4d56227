/*
 * Shows extra menu actions as pill buttons in a centred two-column grid, with a full-width back
 * button under them that returns to the parent screen. Each Extra gives a label, an enabled flag,
 * a click action and an optional tooltip. The list is copied with List.copyOf when the screen is
 * built.
 */
package dorneno.ddrx.client.gui;

import java.util.List;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

public final class VanillaMenuMoreScreen extends DorneNoScreen {
	public record Extra(Component label, boolean active, Runnable action, Tooltip tooltip) {
	}

	private final Screen parent;
	private final List<Extra> extras;

	public VanillaMenuMoreScreen(Screen parent, List<Extra> extras) {
		super(Component.translatable("dorneno.pause.more"));
		this.parent = parent;
		this.extras = List.copyOf(extras);
	}

	@Override
	protected void init() {
		super.init();
		// The grid is 308 pixels wide: two 150-wide columns 158 apart, leaving an 8-pixel gap.
		int left = (width - 308) / 2;
		int y = 52;
		int col = 0;
		for (Extra extra : extras) {
			int x = left + col * 158;
			PillButton button = new PillButton(x, y, 150, 22, extra.label(),
					extra.action());
			button.active = extra.active();
			if (extra.tooltip() != null) button.setTooltip(extra.tooltip());
			addRenderableWidget(button);
			if (++col >= 2) {
				col = 0;
				y += 28;
			}
		}
		// A half-filled last row still takes a row, so the back button goes under it; Math.min
		// keeps the button at least 36 pixels above the bottom edge.
		if (col != 0) y += 28;
		addRenderableWidget(new PillButton(left, Math.min(y + 8, height - 36), 308,
				22, Component.translatable("gui.back"), this::onClose).accent(true));
	}

	@Override
	public void onClose() {
		closeToRevealed(parent);
	}
}
