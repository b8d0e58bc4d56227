/*
 * Supplies a chat overlay whose sizing and drawing are both handed to CustomChatRenderer, with a
 * final flag that is true from the overridden measure/extractRenderState and false from
 * renderHud/measureHud. The settings panel keeps every value in the module config's extra map
 * under string keys, and the mode read when the panel is built decides which rows appear. The
 * module reports that it is not positionable, not scalable and not part of the shared overlay
 * pass.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * The custom chat module: draws the chat in either Normal or Bubbles layout.
 * The HUD and the detail live preview go through the same renderer.
 */
public final class CustomChatModule extends OverlayModule {

	public CustomChatModule() {
		super("custom_chat");
	}

	@Override
	public boolean usesSharedOverlayPass() {
		return false;
	}

	@Override
	public boolean isPositionable() {
		return false;
	}

	@Override
	public boolean isScalable() {
		return false;
	}

	@Override
	public Component displayName() {
		return Component.translatable("dorneno.module.custom_chat.name");
	}

	@Override
	public Component description() {
		return Component.translatable("dorneno.module.custom_chat.description");
	}

	@Override
	public List<ColorSlot> colorSlots() {
		// Four color slots; the string id is the key each slot is stored under, and the int is its
		// default packed color.
		return List.of(
				new ColorSlot("name_highlight", Component.translatable("dorneno.module.custom_chat.color.name_highlight"), -11414),
				new ColorSlot("message_highlight", Component.translatable("dorneno.module.custom_chat.color.message_highlight"), -8054),
				new ColorSlot("own_bubble", Component.translatable("dorneno.module.custom_chat.color.own_bubble"), 858746861),
				new ColorSlot("other_bubble", Component.translatable("dorneno.module.custom_chat.color.other_bubble"), 672536607));
	}

	// ---- rendering (HUD + detail live preview share the one path) ----------

	@Override
	public ModuleSize measure(Font font, ModuleConfig cfg) {
		// Passes true, matching extractRenderState below, so the measured size fits what that call
		// draws.
		return CustomChatRenderer.measure(font, cfg, true);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
		CustomChatRenderer.extractRenderState(gfx, font, x, y, cfg, true);
	}

	/**
	 * Passes false, like measureHud, so a caller that sizes with measureHud and draws with
	 * renderHud gets matching layouts.
	 */
	public void renderHud(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
		CustomChatRenderer.extractRenderState(gfx, font, x, y, cfg, false);
	}

	public ModuleSize measureHud(Font font, ModuleConfig cfg) {
		return CustomChatRenderer.measure(font, cfg, false);
	}

	// ---- settings -----------------------------------------------------------

	@Override
	public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
		// Runs first so the renderer can prepare the config before any row reads a value or
		// isBubbles picks the layout.
		CustomChatRenderer.ensureDefaults(cfg);

		// The label is a supplier, so it is re-read after each press; both directions call
		// cycleMode, and cycleMode ignores the delta.
		host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
				() -> modeLabel(cfg),
				() -> cycleMode(cfg, 1),
				() -> cycleMode(cfg, -1)));

		// Chat size is 50–200 in steps of 5, default 100; the slider's double is rounded before it
		// is stored, so 99.6 is stored as 100.
		host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
				50, 200, 5, cfg.extraInt("chatSize", 100),
				v -> Component.translatable("dorneno.module.custom_chat.chat_size", v.intValue()),
				v -> cfg.setExtra("chatSize", (int) Math.round(v))));

		// The row set is fixed by the mode at build time; the stepper writes the new mode, but
		// these rows follow it only when the panel is built again.
		boolean bubbles = CustomChatRenderer.isBubbles(cfg);
		if (bubbles) {
			// Both branches use the same messageAnimations key and default, so the setting carries
			// over between modes.
			addToggle(host, cfg, "messageAnimations", true, "dorneno.module.custom_chat.message_animations");
			addToggle(host, cfg, "showTime", false, "dorneno.module.custom_chat.show_time");
		} else {
			host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
					120, 420, 10, cfg.extraInt("chatWidth", 280),
					v -> Component.translatable("dorneno.module.custom_chat.chat_width", v.intValue()),
					v -> cfg.setExtra("chatWidth", (int) Math.round(v))));
			host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
					10, 100, 1, cfg.extraInt("bgOpacity", 38),
					v -> Component.translatable("dorneno.module.custom_chat.bg_opacity", v.intValue()),
					v -> cfg.setExtra("bgOpacity", (int) Math.round(v))));
			addToggle(host, cfg, "messageAnimations", true, "dorneno.module.custom_chat.message_animations");
			addToggle(host, cfg, "showHeads", true, "dorneno.module.custom_chat.show_heads");
		}

		// Shared by both modes: 4–24 lines, default 12.
		host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
				4, 24, 1, cfg.extraInt("maxLines", 12),
				v -> Component.translatable("dorneno.module.custom_chat.max_lines", v.intValue()),
				v -> cfg.setExtra("maxLines", (int) Math.round(v))));

		addToggle(host, cfg, "namePing", true, "dorneno.module.custom_chat.name_ping");
		addToggle(host, cfg, "nameHighlight", true, "dorneno.module.custom_chat.name_highlight");
	}

	/**
	 * One nextRowY call gives the label and the switch the same y, and the switch is right-aligned
	 * at rowX + rowWidth − toggleWidth; def applies only while the key is unset, and each flip
	 * writes the boolean without saving.
	 */
	private static void addToggle(SettingsRowHost host, ModuleConfig cfg, String key, boolean def, String langKey) {
		int ry = host.nextRowY();
		host.label(Component.translatable(langKey), ry);
		host.addRow(new ToggleSwitch(
				host.rowX() + host.rowWidth() - host.toggleWidth(), ry,
				host.toggleWidth(), host.widgetHeight(),
				cfg.extraBoolean(key, def),
				v -> cfg.setExtra(key, v.booleanValue())).cornerRadius(6));
	}

	/**
	 * Builds "<mode>: <value>" from two translation keys plus a literal ": ".
	 */
	private static Component modeLabel(ModuleConfig cfg) {
		boolean bubbles = CustomChatRenderer.isBubbles(cfg);
		return Component.translatable("dorneno.module.custom_chat.mode").append(": ")
				.append(Component.translatable(bubbles
						? "dorneno.module.custom_chat.mode.bubbles"
						: "dorneno.module.custom_chat.mode.normal"));
	}

	/**
	 * With only two modes, delta plays no part; the stored string is always the opposite of the
	 * current mode.
	 */
	private static void cycleMode(ModuleConfig cfg, int delta) {
		boolean bubbles = CustomChatRenderer.isBubbles(cfg);
		// Two modes — any direction simply flips.
		cfg.setExtra("mode", bubbles ? "NORMAL" : "BUBBLES");
	}
}
