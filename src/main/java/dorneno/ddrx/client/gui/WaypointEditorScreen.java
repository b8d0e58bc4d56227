/*
 * Edits a draft waypoint, or in direction mode picks a navigation target, then checks it and
 * either stores it or starts navigation. The constructor fills the draft from a given waypoint,
 * from the last navigation target, or from the player's block position. In direction mode it also
 * works out which stored waypoint in the current dimension the draft matches. init builds the
 * fields from the draft, and save parses the field text back into it. While the shared colour
 * picker popup is open, it gets mouse and key input before the editor does.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.navigation.AutoWalk;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.ListMotion;
import dorneno.ddrx.client.ui.widget.ColorPickerPopup;
import dorneno.ddrx.client.ui.widget.GlassColorSwatch;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

public final class WaypointEditorScreen extends DorneNoScreen {
	private final Screen parent;
	private final Waypoint draft;
	private final boolean direction;
	private final ColorPickerPopup picker = new ColorPickerPopup();
	private GlassTextField name;
	private GlassTextField xField;
	private GlassTextField yField;
	private GlassTextField zField;
	private GlassColorSwatch startSwatch;
	private GlassColorSwatch endSwatch;
	private String error = "";
	private int left;
	private int top;
	private int panelX1;
	private int panelY1;
	private int panelX2;
	private int panelY2;
	private int selected = -1;
	private List<String> dimensions = List.of();

	public WaypointEditorScreen(Screen parent, Waypoint waypoint,
			boolean direction) {
		super(Component.translatable(
				direction ? "dorneno.direction.choose"
						: waypoint == null ? "dorneno.waypoints.create_title"
								: "dorneno.waypoints.edit_title"));
		this.parent = parent;
		this.direction = direction;
		// Only a direction pick started without a waypoint reuses the last target, and only when
		// that target is in the current dimension; otherwise the else branch builds the draft.
		Waypoint handoff = direction && waypoint == null
				? NavigationState.lastTarget()
				: null;
		if (handoff != null
				&& handoff.dimension.equals(WaypointStore.dimension()))
			draft = handoff.copy();
		else {
			draft = waypoint == null ? new Waypoint() : waypoint.copy();
			if (waypoint == null) {
				draft.name = Component
						.translatable("dorneno.waypoints.waypoint").getString();
				// With no player, the coordinates keep the defaults of new Waypoint().
				LocalPlayer player = Minecraft.getInstance().player;
				draft.dimension = WaypointStore.dimension();
				if (player != null) {
					draft.x = player.getBlockX();
					draft.y = player.getBlockY();
					draft.z = player.getBlockZ();
				}
			}
		}
		if (direction) {
			List<Waypoint> existing = WaypointStore.currentDimension();
			// Matching uses exact x, y and z only, and the first match wins, so selected indexes
			// the same currentDimension() list that choose steps through.
			for (int i = 0; i < existing.size(); i++) {
				Waypoint candidate = existing.get(i);
				if (candidate.x == draft.x && candidate.y == draft.y
						&& candidate.z == draft.z) {
					selected = i;
					break;
				}
			}
			// With no handoff and no given waypoint, the first stored waypoint overrides the
			// player position, so the destination stepper starts on it.
			if (handoff == null && waypoint == null && !existing.isEmpty()) {
				selected = 0;
				copyFrom(existing.get(0));
			}
		}
	}

	/**
	 * Copies only these seven fields; every other field of draft, such as its dimension, keeps its
	 * value.
	 */
	private void copyFrom(Waypoint source) {
		draft.name = source.name;
		draft.x = source.x;
		draft.y = source.y;
		draft.z = source.z;
		draft.color = source.color;
		draft.endColor = source.endColor;
		draft.colorMode = source.colorMode;
	}

	private static String tr(String key) {
		return Component.translatable(key).getString();
	}

	/**
	 * Each text box is moved right by this amount and narrowed by the same amount, so its cell
	 * still spans x to x + width; underline subtracts it again to get the cell's left edge.
	 */
	private static final int FIELD_INSET = 5;
	/**
	 * Holds hover and focus progress for the field underlines, looked up by string key.
	 */
	private final ListMotion fieldMotion = new ListMotion();

	private GlassTextField field(int x, int y, int width, String value,
			String hint) {
		GlassTextField field = new GlassTextField(font, x + FIELD_INSET, y,
				width - FIELD_INSET, 20, Component.literal(hint));
		field.setMaxLength(64);
		field.setValue(value);
		addRenderableWidget(field);
		return field;
	}

	/**
	 * Bottom rule sized to the cell (not the padded inner box), brightening
	 * on hover and growing outward from the centre on focus.
	 */
	private void underline(GuiGraphicsExtractor graphics, GlassTextField field,
			int mouseX, int mouseY) {
		int x1 = field.getX() - FIELD_INSET;
		int x2 = field.getX() + field.getWidth();
		int y = field.getY() + field.getHeight() - 1;
		boolean hovered = mouseX >= x1 && mouseX < x2
				&& mouseY >= field.getY() && mouseY < field.getY()
				+ field.getHeight();
		// The "h" and "f" prefixes keep hover progress and focus progress separate for the same
		// field.
		String key = Integer.toString(System.identityHashCode(field));
		float hover = fieldMotion.hover("h" + key, hovered);
		float focus = fieldMotion.hover("f" + key, field.isFocused());
		boolean light = UiPalette.light();
		int base = light ? 0x660A1428 : 0x66A4ADB8;
		// The colour first blends from base toward the hover tint, then toward the focus blue, so
		// full focus wins over hover.
		int color = ColorUtil.lerpArgb(base, 0xC08FA8C8, hover);
		color = ColorUtil.lerpArgb(color, 0xFF4A8CFF, focus);
		graphics.fill(x1, y, x2, y + 1, color);
		if (focus > 0.01F) {
			// Focus bar above the rule, widening and fading in with focus.
			int mid = (x1 + x2) / 2;
			// For a coordinate field the cell is 100 wide, so at focus 0.5 the half-width is 25
			// and the bar spans 50 pixels around the centre.
			int half = Math.round((x2 - x1) / 2.0F * focus);
			int alpha = Math.round(255.0F * focus) << 24;
			graphics.fill(mid - half, y - 1, mid + half, y, alpha | 0x4A8CFF);
		}
	}

	/**
	 * Whole values print without a decimal part: 12.0 gives "12" and 12.5 gives "12.5".
	 */
	private static String coord(double value) {
		return value == Math.floor(value) ? Long.toString((long) value)
				: Double.toString(value);
	}

	/**
	 * The current dimension comes first, then the connection's levels, then dimensions used by
	 * stored waypoints, then the draft's own; duplicates are skipped. The list therefore holds
	 * draft.dimension when it is built, which cycleDimension's indexOf relies on.
	 */
	private List<String> dimensionChoices() {
		List<String> values = new ArrayList<>();
		values.add(WaypointStore.dimension());
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.getConnection() != null) {
			for (ResourceKey<Level> level : minecraft.getConnection()
					.levels()) {
				String id = level.identifier().toString();
				if (!values.contains(id)) values.add(id);
			}
		}
		for (Waypoint waypoint : WaypointStore.all())
			if (!values.contains(waypoint.dimension))
				values.add(waypoint.dimension);
		if (!values.contains(draft.dimension)) values.add(draft.dimension);
		return values;
	}

	private static Component dimensionLabel(String id) {
		String key = "dorneno.dimension." + id.replace(':', '.');
		// The empty fallback shows that no translation exists for the key, and in that case a
		// label is built from the id instead.
		Component translated = Component.translatableWithFallback(key, "");
		if (!translated.getString().isEmpty()) return translated;
		// The path after the colon has underscores turned into spaces and its first letter
		// capitalised, and ids outside the minecraft namespace get the namespace in parentheses:
		// "example:deep_dark" becomes "Deep dark  (example)".
		String value = id.substring(id.indexOf(':') + 1).replace('_', ' ');
		return Component.literal(
				Character.toUpperCase(value.charAt(0)) + value.substring(1)
						+ (id.startsWith("minecraft:") ? ""
								: "  (" + id.substring(0, id.indexOf(':')) + ")"));
	}

	@Override
	protected void init() {
		// Keeps the typed text from an earlier init before the fields are rebuilt; name is null on
		// the first call, so nothing is kept then.
		String[] oldValues = name == null ? null
				: new String[] { name.getValue(), xField.getValue(),
						yField.getValue(), zField.getValue() };
		super.init();
		dimensions = dimensionChoices();
		left = width / 2 - 156;
		// panelY2 here is only provisional; it is replaced once the button row is placed.
		int contentHeight = direction ? 226 : 200;
		top = Math.max(52, (height - contentHeight) / 2 + 10);
		panelX1 = left - 14;
		panelY1 = top - 24;
		panelX2 = left + 326;
		panelY2 = top + contentHeight;
		int y = top;
		if (direction) {
			addRenderableWidget(new ValueStepper(left, y, 312, 20,
					this::destinationLabel, () -> choose(1), () -> choose(-1)));
			y += 34;
		}
		name = field(left, y, 312, draft.name,
				tr("dorneno.waypoints.field.name"));
		y += 34;
		xField = field(left, y, 100, coord(draft.x), "X");
		yField = field(left + 106, y, 100, coord(draft.y), "Y");
		zField = field(left + 212, y, 100, coord(draft.z), "Z");
		y += 34;
		if (!direction) {
			addRenderableWidget(new ValueStepper(left, y, 312, 20,
					() -> dimensionLabel(draft.dimension),
					() -> cycleDimension(1), () -> cycleDimension(-1)));
			y += 34;
		}
		// The picker callbacks below capture this fixed copy, because y keeps changing.
		final int swatchY = y;
		// A swatch edit writes draft.color directly. A click opens the picker at the swatch, and
		// the picker's callback updates both the draft and the swatch so they show the same
		// colour.
		startSwatch = new GlassColorSwatch(left, y, 100, 20, draft.color, false,
				argb -> draft.color = argb, () -> picker.open(left, swatchY,
						100, 20, draft.color, false,
						argb -> { draft.color = argb; startSwatch.setColor(argb); },
						width, height));
		endSwatch = new GlassColorSwatch(left + 106, y, 100, 20, draft.endColor,
				false, argb -> draft.endColor = argb,
				() -> picker.open(left + 106, swatchY, 100, 20, draft.endColor,
						false,
						argb -> { draft.endColor = argb; endSwatch.setColor(argb); },
						width, height));
		addRenderableWidget(startSwatch);
		addRenderableWidget(endSwatch);
		addRenderableWidget(new ValueStepper(left + 212, y, 100, 20,
				() -> Component.translatable("dorneno.waypoints.color_mode."
						+ draft.colorMode.toLowerCase(Locale.ROOT)),
				() -> cycle(1), () -> cycle(-1)));
		y += 30;
		// Restoring after the fields are built lets unsaved text override the draft values the
		// fields were created with.
		if (oldValues != null) {
			name.setValue(oldValues[0]);
			xField.setValue(oldValues[1]);
			yField.setValue(oldValues[2]);
			zField.setValue(oldValues[3]);
		}
		int buttonY = y + 8;
		// A separate start-and-walk button appears only in direction mode, when auto walk is
		// enabled but not set to start on its own.
		boolean promptedWalk = direction
				&& ConfigManager.get().moduleConfig("auto_walk").enabled
				&& !ConfigManager.get().moduleConfig("auto_walk")
						.extraBoolean("autoStart", false);
		if (promptedWalk) {
			addRenderableWidget(new PillButton(left, buttonY, 100, 22,
					Component.translatable("dorneno.direction.start"),
					this::save).accent(true));
			addRenderableWidget(new PillButton(left + 106, buttonY, 100, 22,
					Component.translatable("dorneno.direction.start_walk"), () -> {
						save();
						// AutoWalk is toggled only if a target exists and auto walk is not already
						// engaged, so a walk already running is not toggled.
						if (NavigationState.target() != null
								&& !AutoWalk.engaged())
							AutoWalk.toggle();
					}));
			addRenderableWidget(new PillButton(left + 212, buttonY, 100, 22,
					Component.translatable("gui.cancel"), this::onClose));
		} else {
			addRenderableWidget(new PillButton(left, buttonY, 153, 22,
					Component.translatable(direction
							? "dorneno.direction.start" : "dorneno.waypoints.save"),
					this::save).accent(true));
			addRenderableWidget(new PillButton(left + 159, buttonY, 153, 22,
					Component.translatable("gui.cancel"), this::onClose));
		}
		// The panel ends 34 pixels under the top of the button row, and the error text is drawn
		// just below it at panelY2 + 6.
		panelY2 = buttonY + 34;
		setInitialFocus(name);
	}

	private Component destinationLabel() {
		// selected below zero means free coordinates rather than a stored waypoint.
		if (selected < 0)
			return Component.translatable("dorneno.direction.custom_coords");
		return Component.translatable("dorneno.direction.waypoint", draft.name);
	}

	private void cycle(int delta) {
		String[] modes = { "SOLID", "GRADIENT", "ANIMATED", "CHROMA" };
		// An unknown mode gives index -1, so stepping forward lands on SOLID and stepping back
		// lands on floorMod(-2, 4) = 2, ANIMATED.
		int index = Arrays.asList(modes).indexOf(draft.colorMode);
		draft.colorMode = modes[Math.floorMod(index + delta, modes.length)];
	}

	private void cycleDimension(int delta) {
		int index = dimensions.indexOf(draft.dimension);
		draft.dimension = dimensions
				.get(Math.floorMod(index + delta, dimensions.size()));
	}

	/**
	 * The stepper cycles through -1 (free coordinates) and then each stored waypoint in the
	 * current dimension. Shifting by one lets floorMod wrap: with 2 waypoints, range is 3, and
	 * selected 1 plus delta 1 gives floorMod(3, 3) - 1 = -1.
	 */
	private void choose(int delta) {
		List<Waypoint> waypoints = WaypointStore.currentDimension();
		int range = waypoints.size() + 1;
		selected = Math.floorMod(selected + delta + 1, range) - 1;
		// Free coordinates reset only the name and the coordinate text to the player's position;
		// the colours stay as they are and the draft coordinates change only when save parses the
		// fields.
		if (selected < 0) {
			draft.name = tr("dorneno.waypoints.waypoint");
			name.setValue(draft.name);
			LocalPlayer player = Minecraft.getInstance().player;
			if (player != null) {
				xField.setValue(player.getBlockX() + "");
				yField.setValue(player.getBlockY() + "");
				zField.setValue(player.getBlockZ() + "");
			}
			return;
		}
		Waypoint selectedWaypoint = waypoints.get(selected);
		// The widgets keep their own values, so choosing a waypoint has to push its values into
		// the fields and swatches as well as into the draft.
		copyFrom(selectedWaypoint);
		name.setValue(selectedWaypoint.name);
		xField.setValue(coord(selectedWaypoint.x));
		yField.setValue(coord(selectedWaypoint.y));
		zField.setValue(coord(selectedWaypoint.z));
		startSwatch.setColor(selectedWaypoint.color);
		endSwatch.setColor(selectedWaypoint.endColor);
	}

	/**
	 * Parsing errors (NumberFormatException is an IllegalArgumentException) and a draft refused by
	 * WaypointStore.valid both end in the catch and show the invalid message. The draft may
	 * already be partly updated by then.
	 */
	private void save() {
		try {
			draft.name = name.getValue().trim();
			if (direction)
				draft.dimension = WaypointStore.dimension();
			draft.x = Double.parseDouble(xField.getValue().trim());
			draft.y = Double.parseDouble(yField.getValue().trim());
			draft.z = Double.parseDouble(zField.getValue().trim());
			if (!WaypointStore.valid(draft))
				throw new IllegalArgumentException();
			if (direction) {
				NavigationState.start(draft);
				OverlayModule module = OverlayModuleRegistry
						.byId("get_direction");
				if (module != null)
					module.setEnabled(true);
				else
					for (String id : new String[] { "get_direction",
							"direction_info" })
						ConfigManager.get().moduleConfig(id).enabled = true;
				ConfigManager.save();
				// Closes every screen instead of returning to the parent, so navigation starts in
				// game.
				minecraft.gui.setScreen(null);
			} else if (WaypointStore.put(draft))
				onClose();
			else
				error = WaypointStore.status().isEmpty()
						? tr("dorneno.waypoints.limit") : WaypointStore.status();
		} catch (IllegalArgumentException ignored) {
			error = tr("dorneno.waypoints.invalid");
		}
	}

	@Override
	protected void renderScreenPanels(GuiGraphicsExtractor graphics, int mouseX,
			int mouseY, float partialTick) {
		UiChrome.container(graphics, panelX1, panelY1, panelX2, panelY2, 10);
	}

	@Override
	protected void renderScreenContent(GuiGraphicsExtractor graphics,
			int mouseX, int mouseY, float partialTick) {
		// Labels sit 11 pixels above their rows and use the same 34-pixel steps and optional rows
		// as init, so the two layouts must change together.
		int y = top - 11;
		if (direction) {
			label(graphics, tr("dorneno.waypoints.field.destination"), left, y);
			y += 34;
		}
		label(graphics, tr("dorneno.waypoints.field.name"), left, y);
		y += 34;
		label(graphics, "X", left, y);
		label(graphics, "Y", left + 106, y);
		label(graphics, "Z", left + 212, y);
		y += 34;
		if (!direction) {
			label(graphics, tr("dorneno.waypoints.field.dimension"), left, y);
			y += 34;
		}
		label(graphics, tr("dorneno.waypoints.field.start_color"), left, y);
		label(graphics, tr("dorneno.waypoints.field.end_color"), left + 106, y);
		label(graphics, tr("dorneno.waypoints.field.style"), left + 212, y);
		for (GlassTextField box : new GlassTextField[] { name, xField, yField,
				zField }) {
			// The fields are null until the first init.
			if (box != null) underline(graphics, box, mouseX, mouseY);
		}
		// Draws a 312-pixel preview under the colour row; column i samples draft.color at i / 311,
		// so the first and last columns get exactly 0 and 1.
		int gradientY = startSwatch.getY() + 26;
		for (int i = 0; i < 312; i++) {
			graphics.fill(left + i, gradientY, left + i + 1, gradientY + 4,
					draft.color(i / 311.0F));
		}
		if (!error.isEmpty()) {
			graphics.centeredText(font,
					font.plainSubstrByWidth(error, width - 20), width / 2,
					panelY2 + 6, -24416);
		}
		// The picker is drawn last so it covers the rest of the content.
		picker.extractRenderState(graphics, font, mouseX, mouseY,
				partialTick);
	}

	private void label(GuiGraphicsExtractor graphics, String text, int x,
			int y) {
		graphics.text(font, text, x + 2, y, UiPalette.label(),
				UiPalette.labelShadow());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// The picker gets the click first so it can react to presses on itself.
		if (picker.mouseClicked(click, doubled)) return true;
		// A click outside the open picker only closes it.
		if (picker.isVisible() && !picker.contains(click.x(), click.y())) {
			picker.close();
			return true;
		}
		return super.mouseClicked(click, doubled);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent click, double offsetX,
			double offsetY) {
		// Drags and releases also go to the picker first, so dragging inside it does not reach the
		// widgets under it.
		if (picker.mouseDragged(click, offsetX, offsetY)) return true;
		return super.mouseDragged(click, offsetX, offsetY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click) {
		if (picker.mouseReleased(click)) return true;
		return super.mouseReleased(click);
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		if (picker.isVisible()) {
			// The open picker takes every key; one it does not handle closes it
			// instead of reaching the editor.
			if (!picker.handleKey(input)) picker.close();
			return true;
		}
		return super.keyPressed(input);
	}

	@Override
	public boolean charTyped(CharacterEvent input) {
		// Characters the picker does not handle still reach the focused text field.
		if (picker.isVisible() && picker.handleChar(input)) return true;
		return super.charTyped(input);
	}

	@Override
	public void onClose() {
		// Cancel returns to the parent without writing the draft to the store.
		closeToRevealed(parent);
	}
}
