/*
 * Draws a rotating arrow that points at NavigationState's current target, and each tick polls two
 * configurable hotkeys that open the waypoint editor or stop navigation. measure and
 * extractRenderState share the same visibility rules. They produce nothing when the enabled info
 * module draws the arrow in its card, and nothing when there is no target outside the editor
 * screens; otherwise they use a fixed 52x44 box. The angle and lastFrame fields carry smoothing
 * state from one render call to the next. bindWasDown and stopWasDown turn held keys into single
 * presses across ticks.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.render.DirectionArrow;
import dorneno.ddrx.client.render.SmoothShapes;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Compass needle: a styled arrow pointing at the active navigation target. The
 * distance card lives in {@link DirectionInfoModule}, which can also draw the
 * arrow itself; then this module stays empty.
 */
public final class DirectionModule extends OverlayModule {

	/** Arrow styles selectable in the settings; unknown values fall back to "triangle". */
	public static final String[] STYLES = {"triangle", "line", "nav", "classic", "chevron", "3d"};

	/**
	 * Smoothed heading in degrees passed to the arrow drawers; it persists between frames and
	 * eases toward the value computed for the current frame.
	 */
	private float angle;
	/**
	 * System.nanoTime of the last drawn frame; 0 means nothing has been drawn yet, which makes the
	 * first frame snap instead of ease.
	 */
	private long lastFrame;
	/**
	 * Previous tick's key states, so each hotkey acts only on the up-to-down edge and not on every
	 * tick while it is held.
	 */
	private boolean bindWasDown;
	private boolean stopWasDown;

	public DirectionModule() {
		super("get_direction");
	}

	@Override public Component displayName() {
		return Component.translatable("dorneno.direction.name");
	}

	@Override public Component description() {
		return Component.translatable("dorneno.direction.description");
	}

	/** The arrow is previewed together with the info card when that module exists. */
	@Override public List<OverlayModule> previewModules() {
		// If no module is registered under this id, the preview shows only the arrow.
		OverlayModule info = OverlayModuleRegistry.byId("direction_info");
		return info == null ? List.of(this) : List.of(this, info);
	}

	/**
	 * The linked settings pages use the same pair as the preview.
	 */
	@Override public List<OverlayModule> linkedSettingsModules() {
		return previewModules();
	}

	/**
	 * The arrow default here equals the fallback used in arrowColor, so both agree when no color
	 * has been picked.
	 */
	@Override public List<ColorSlot> colorSlots() {
		return List.of(
				new ColorSlot("arrow", Component.translatable("dorneno.direction.color.arrow"), 0xFF4A90E2),
				new ColorSlot("banner", Component.translatable("dorneno.direction.color.banner"),
						0xE01F8A4C, true),
				new ColorSlot("cardText", Component.translatable("dorneno.direction.color.card_text"), 0xFFFFFFFF)
		);
	}

	@Override public boolean showsPanelSettings() {
		return false;
	}

	/** True while an overlay UI is open: paint a preview drawing so the module
	 * can be placed and styled before a waypoint exists. */
	private boolean preview() {
		Screen s = Minecraft.getInstance().gui.screen();
		return s instanceof OverlayEditorScreen || s instanceof ModuleDetailScreen;
	}

	/** True when the enabled info module draws the arrow inside its card instead. */
	private boolean arrowElsewhere() {
		// Both conditions are needed: if the info module is switched off, this module keeps
		// drawing the arrow whatever arrowInCard reports.
		return DirectionInfoModule.arrowInCard()
				&& ConfigManager.get().moduleConfig("direction_info").enabled;
	}

	@Override public ModuleSize measure(Font f, ModuleConfig c) {
		// A zero size keeps the hidden module from taking layout space.
		if (arrowElsewhere()) return new ModuleSize(0, 0);
		// 52x44 is the box the style offsets below are placed in; x + 26 is its horizontal center.
		return NavigationState.target() == null && !preview()
				? new ModuleSize(0, 0) : new ModuleSize(52, 44);
	}

	/** The arrow color: the target's waypoint color when enabled, otherwise the
	 * picked arrow color. */
	public static int arrowColor(ModuleConfig c, Waypoint target) {
		// The toggle defaults to true, so the waypoint's color wins unless the user turns it off;
		// with no target (preview), the picked color is used.
		if (target != null && c.extraBoolean("arrowWaypointColor", true)) {
			return target.color(0f);
		}
		return c.textColor("arrow", 0xFF4A90E2);
	}

	@Override public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
		if (arrowElsewhere()) return; // drawn by DirectionInfoModule instead
		Waypoint target = NavigationState.target();
		if (target == null && !preview()) return;

		// A preview without a target uses a fixed 35 degree heading so the shape visibly shows its
		// direction.
		float next = target == null ? 35f : NavigationState.relative(target);
		long now = System.nanoTime();
		// On the first frame, or after a gap of more than 0.5 s (500,000,000 ns), the arrow jumps
		// straight to the heading instead of sweeping there.
		if (lastFrame == 0 || now - lastFrame > 500_000_000L) {
			angle = next;
		} else {
			// Exponential smoothing towards the new heading, frame-rate independent.
			double dt = (now - lastFrame) / 1E09;
			// k = 1 - e^(-14·dt); at 60 fps, dt ≈ 0.0167 s gives k ≈ 0.21, so each frame covers
			// about a fifth of the remaining turn.
			float k = (float) (1.0 - Math.exp(-dt * 14.0));
			// wrapDegrees maps the difference into -180..180 so the arrow turns the short way:
			// from 170 to -170 the step is +20, not -340.
			angle += Mth.wrapDegrees(next - angle) * k;
		}
		lastFrame = now;

		int color = arrowColor(c, target);
		// Any style string not matched below falls to the rounded triangle; every shape is
		// centered at x + 26, with per-shape y offsets.
		String style = c.extraString("arrowStyle", "triangle");
		switch (style) {
			case "3d" -> DirectionArrow.draw(g, x + 26, y + 24, angle, color);
			case "classic" -> SmoothShapes.drawIcon(g, SmoothShapes.CLASSIC_ARROW,
					x + 26, y + 22, 17f, angle, color, 0xF0FFFFFF, true);
			case "chevron" -> SmoothShapes.drawIcon(g, SmoothShapes.CHEVRON,
					x + 26, y + 22, 16f, angle, color, 0xF0FFFFFF, true);
			case "nav" -> SmoothShapes.drawIcon(g, SmoothShapes.NAV_ARROW,
					x + 26, y + 23, 17f, angle, color, 0xF5FFFFFF, true);
			case "line" -> SmoothShapes.drawLineArrow(g, x + 26, y + 22, 18f, angle, color, true);
			default -> SmoothShapes.drawRoundedTriangle(g, x + 26, y + 23, 15f, angle, color, 0xF5FFFFFF, true);
		}
	}

	/** "Set waypoint" hotkey opens the waypoint editor, "Stop navigation" a second
	 * one (chat feedback on stop), polled client-side. */
	@Override public void tick() {
		ModuleConfig cfg = config();
		Minecraft mc = Minecraft.getInstance();
		// While disabled, the edge state is cleared and no keys are read.
		if (!cfg.enabled) {
			bindWasDown = stopWasDown = false;
			return;
		}
		// Keys count only while no screen is open, so typing in a screen never triggers them.
		boolean down = ModuleKeyBind.isBound(cfg)
				&& mc.gui.screen() == null && ModuleKeyBind.isDown(cfg);
		if (down && !bindWasDown && mc.gui.screen() == null) {
			// The editor is opened with a null parent.
			mc.gui.setScreen(new WaypointEditorScreen(null, null, true));
		}
		bindWasDown = down;

		boolean stop = ModuleKeyBind.isBound(cfg, "stop")
				&& mc.gui.screen() == null && ModuleKeyBind.isDown(cfg, "stop");
		// Stopping also requires an active target, so no chat message appears when nothing is
		// being navigated.
		if (stop && !stopWasDown && NavigationState.target() != null) {
			NavigationState.stop();
			if (mc.gui != null) {
				mc.gui.hud.getChat().addClientSystemMessage(Component.translatable("dorneno.direction.stopped")
						.withStyle(s -> s.withColor(0x9FC7FF)));
			}
		}
		stopWasDown = stop;
	}

	@Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
		keyRow(h, c, null, Component.translatable("dorneno.keybind.label"));
		keyRow(h, c, "stop", Component.translatable("dorneno.direction.stop_key"));
		h.addRow(new PillButton(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
				Component.translatable("dorneno.autowalk.pick"), () -> {
			Minecraft mc = Minecraft.getInstance();
			// The current screen is passed as parent, unlike the hotkey path, which passes null.
			mc.gui.setScreen(new WaypointEditorScreen(mc.gui.screen(), null, true));
		}));
		h.addRow(new PillButton(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
				Component.translatable("dorneno.direction.stop"), NavigationState::stop));
		ModuleSettings.toggle(h, c, "smartRoute", Component.translatable("dorneno.direction.smart_route"), true);
		h.section(Component.translatable("dorneno.direction.section.arrow"));
		ModuleSettings.choice(h, c, "arrowStyle", Component.translatable("dorneno.direction.arrow_style"), STYLES,
				v -> Component.translatable("dorneno.direction.arrow_style." + v));
		ModuleSettings.toggle(h, c, "arrowWaypointColor", Component.translatable("dorneno.direction.arrow_waypoint_color"), true);
		h.section(Component.translatable("dorneno.direction.section.card"));
		ModuleSettings.toggle(h, c, "cardArrow", Component.translatable("dorneno.direction.card.arrow"), true);
		ModuleSettings.toggle(h, c, "cardDestination", Component.translatable("dorneno.direction.card.destination"), true);
		ModuleSettings.toggle(h, c, "cardArrival", Component.translatable("dorneno.direction.card.arrival"), true);
		ModuleSettings.toggle(h, c, "cardCompact", Component.translatable("dorneno.direction.card.compact"), false);
		h.note(Component.translatable("dorneno.direction.hint"));
	}

	/** A labeled key-capture row; {@code null} name is the set-waypoint key. */
	private static void keyRow(SettingsRowHost h, ModuleConfig c, String name, Component label) {
		// The label and its button share this one y value, so they form a single row.
		int y = h.nextRowY();
		h.label(label, y);
		var btn = new PillButton(h.rowX(), y, h.rowWidth(), h.widgetHeight(),
				name == null ? ModuleKeyBind.label(c) : ModuleKeyBind.label(c, name), () -> {
			Minecraft mc = Minecraft.getInstance();
			// The capture callback saves the pressed key or mouse button either to the default
			// binding (null name) or to the named one.
			mc.gui.setScreen(new KeyCaptureScreen(mc.gui.screen(), (key, mouse) -> {
				if (name == null) ModuleKeyBind.save(c, key, mouse);
				else ModuleKeyBind.save(c, name, key, mouse);
			}));
		});
		h.addRow(btn);
	}
}
