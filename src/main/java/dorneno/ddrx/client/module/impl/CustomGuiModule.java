/*
 * Draws a detail-view preview of the styled inventory, hotbar and hearts, and resolves every
 * styling value from the module config through static accessors. Each accessor falls back to a
 * default constant, and the hotbar accessors return the inventory's values while
 * hotbarCopyInventory is on. Resolved values are packed into CustomGuiSupport.Style records that
 * the VanillaGuiRenderer and CustomGuiSupport draws consume. The settings panel writes to the
 * config, and the controls that change which rows exist also save and rebuild the open detail
 * screen.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.GuiColorMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.HudHeartTint;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Styles the inventory, hotbar and hearts. The detail view shows a live
 * preview and carries the color mode selector, custom colors, the hotbar
 * extras and the heart colors.
 */
public final class CustomGuiModule extends OverlayModule {

	/**
	 * Passed to the superclass as the module id.
	 */
	public static final String ID = "custom_gui";

	/**
	 * These defaults are returned whenever the config has no entry for the matching key.
	 */
	public static final int DEFAULT_MAIN_COLOR = 0x5A10161E;
	public static final int DEFAULT_ACCENT_COLOR = 0xFF5B9BD5;
	public static final int DEFAULT_CURSOR_COLOR = 0xC0FFFFFF;
	public static final int DEFAULT_HEART_COLOR = 0xFFFF4C4C;
	public static final int DEFAULT_GOLD_HEART_COLOR = 0xFFFFD147;
	/**
	 * A percentage; backgroundOpacity clamps stored values into 0–100 around this default.
	 */
	public static final int DEFAULT_BACKGROUND_OPACITY = 70;

	/**
	 * Preview geometry: outer padding, slot pitch, hotbar height, the gap between sections and
	 * heart size.
	 */
	private static final int PREVIEW_PAD = 7;
	private static final int PREVIEW_SLOT = 18;
	private static final int PREVIEW_HOTBAR_H = 22;
	private static final int PREVIEW_GAP = 4;
	private static final int PREVIEW_HEART = 9;

	// Real inventory panel geometry (generic_54.png texture) for the faithful
	// vanilla preview: a 176-wide, 71-tall top part plus a separate 7-tall
	// bottom edge.
	private static final int VANILLA_W = 176;
	/**
	 * Together 78 px, the full panel height used by measure and the preview.
	 */
	private static final int VANILLA_TOP_H = 71;
	private static final int VANILLA_EDGE_H = 7;

	public CustomGuiModule() {
		super(ID);
	}

	@Override
	public boolean isHudElement() {
		return false;
	}

	@Override
	public boolean showsDetailPreview() {
		return true;
	}

	@Override
	public boolean isPositionable() {
		return false;
	}

	@Override
	public Component displayName() {
		return Component.translatable("dorneno.module.custom_gui.name");
	}

	@Override
	public Component description() {
		return Component.translatable("dorneno.module.custom_gui.description");
	}

	@Override
	public ModuleAvailability availability() {
		return ModuleAvailability.AVAILABLE;
	}

	@Override
	public ModuleSize measure(Font font, ModuleConfig cfg) {
		// 9 slots × 18 = 162 px.
		int gridW = PREVIEW_SLOT * 9;
		// The vanilla panel is taller than the bare slot grid.
		int gridH = colorMode(cfg).keepsVanillaLook()
				? VANILLA_TOP_H + VANILLA_EDGE_H - PREVIEW_PAD * 2 : PREVIEW_SLOT * 3;
		// The 182-px hotbar is wider than the 162-px grid, so w = 14 + 182 = 196.
		int w = PREVIEW_PAD * 2 + Math.max(gridW, 182);
		// For the bare grid, 14 + 54 + 4 + 22 + 4 + 9 = 107; for the vanilla panel, 14 + 64 + 4 +
		// 22 + 4 + 9 = 117.
		int h = PREVIEW_PAD * 2 + gridH + PREVIEW_GAP + PREVIEW_HOTBAR_H + PREVIEW_GAP + PREVIEW_HEART;
		return new ModuleSize(w, h);
	}

	/**
	 * The vanilla container look the preview draws for keepsVanillaLook modes:
	 * the 71-tall top part of generic_54.png followed by its 7-tall bottom
	 * edge.
	 */
	private static void drawVanillaPanel(GuiGraphicsExtractor gfx, CustomGuiSupport.Style style, int x, int y) {
		// Both parts are sampled from this texture as a 256×256 sheet.
		Identifier texture = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
		int fullH = VANILLA_TOP_H + VANILLA_EDGE_H;
		if (!style.restylesTexture()) {
			// Plain vanilla blits, with restyling passed through for them.
			CustomGuiSupport.beginPassThrough();
			try {
				// The top part, from u=0, v=0, is 176×71.
				gfx.blit(RenderPipelines.GUI_TEXTURED, texture,
						x, y, 0, 0, VANILLA_W, VANILLA_TOP_H, VANILLA_W, VANILLA_TOP_H, 256, 256, 0xFFFFFFFF);
				// The 7-px edge is read from v=215 and placed directly under the top part.
				gfx.blit(RenderPipelines.GUI_TEXTURED, texture,
						x, y + VANILLA_TOP_H, 0, 215, VANILLA_W, VANILLA_EDGE_H, VANILLA_W, VANILLA_EDGE_H, 256, 256, 0xFFFFFFFF);
			} finally {
				CustomGuiSupport.endPassThrough();
			}
			return;
		}
		// Restyled texture: route both parts through drawTexture.
		CustomGuiSupport.drawTexture(gfx, style, x, y, VANILLA_W, VANILLA_TOP_H, x, y, VANILLA_W, fullH,
				(dx, dy, w, h, c) -> gfx.blit(RenderPipelines.GUI_TEXTURED, texture,
						x + dx, y + dy, dx, dy, w, h, w, h, 256, 256, c));
		int edgeY = y + VANILLA_TOP_H;
		// Source v is 215 + dy, so the edge keeps reading the sheet's bottom strip while it is
		// drawn at edgeY.
		CustomGuiSupport.drawTexture(gfx, style, x, edgeY, VANILLA_W, VANILLA_EDGE_H, x, y, VANILLA_W, fullH,
				(dx, dy, w, h, c) -> gfx.blit(RenderPipelines.GUI_TEXTURED, texture,
						x + dx, edgeY + dy, dx, 215.0F + dy, w, h, w, h, 256, 256, c));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
		// Uses the inventory settings, takes blur from the global config and sets the
		// smooth-inventory flag to false.
		CustomGuiSupport.Style style = previewStyle(cfg);
		// Re-measured so the centering below uses the same width and height that measure reports.
		ModuleSize size = measure(font, cfg);
		int barY;
		if (style.colorMode().keepsVanillaLook()) {
			// The actual vanilla panel, with the slot-highlight pass drawn
			// around the first slot.
			int panelX = x + (size.width() - VANILLA_W) / 2;
			drawVanillaPanel(gfx, style, panelX, y);
			// A 24×24 box shifted 4 px left and up from (panelX + 8, y + 18).
			VanillaGuiRenderer.drawSlotHighlight(gfx,
					Identifier.withDefaultNamespace("container/slot_highlight_front"),
					panelX + 8 - 4, y + PREVIEW_SLOT - 4, 24, 24, style);
			// Below the 78-px panel plus one gap: y + 82.
			barY = y + VANILLA_TOP_H + VANILLA_EDGE_H + PREVIEW_GAP;
		} else {
			// Fills the whole measured rectangle.
			VanillaGuiRenderer.drawContainerBackground(gfx, style, x, y, x + size.width(), y + size.height());
			// Centers the 162-px grid inside the padded width: (196 − 14 − 162) / 2 = 10, so gridX
			// = x + 17; max(0, …) prevents a negative offset.
			int gridX = x + PREVIEW_PAD + Math.max(0, (size.width() - PREVIEW_PAD * 2 - PREVIEW_SLOT * 9) / 2);
			int gridY = y + PREVIEW_PAD;
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 9; col++) {
					// The +1 insets each slot inside its 18-px pitch.
					int sx = gridX + col * PREVIEW_SLOT + 1;
					int sy = gridY + row * PREVIEW_SLOT + 1;
					VanillaGuiRenderer.drawPreviewSlot(gfx, sx, sy, style);
				}
			}
			// Same 24×24 box, centered on the first slot's inset corner.
			VanillaGuiRenderer.drawSlotHighlight(gfx,
					Identifier.withDefaultNamespace("container/slot_highlight_front"),
					gridX + 1 - 4, gridY + 1 - 4, 24, 24, style);
			// Three rows of 18 plus a gap: gridY + 58.
			barY = gridY + PREVIEW_SLOT * 3 + PREVIEW_GAP;
		}
		// The hotbar uses its own style when hotbar styling is on.
		int barW = 182;
		// Centers the 182-px bar: (196 − 182) / 2 = 7.
		int barX = x + (size.width() - barW) / 2;
		CustomGuiSupport.Style bar = hotbarStyle(cfg) ? hotbarStyleOf(cfg) : style;
		VanillaGuiRenderer.drawHotbarBackground(gfx, barX, barY, barW, PREVIEW_HOTBAR_H, bar);
		// The selection frame starts one pixel above and left of the bar and covers 24×23.
		VanillaGuiRenderer.drawHotbarSelection(gfx, barX - 1, barY - 1, 24, 23, bar);
		// Three preview hearts: full, absorbing, and frozen over full.
		int heartY = barY + PREVIEW_HOTBAR_H + PREVIEW_GAP;
		int heartX = barX + 2;
		// Order matters: each container is drawn first and its fill on top; the third heart stacks
		// three sprites. The x stride is 9 + 1 = 10 px.
		previewHeart(gfx, "hud/heart/container", heartX, heartY);
		previewHeart(gfx, "hud/heart/full", heartX, heartY);
		previewHeart(gfx, "hud/heart/container", heartX + PREVIEW_HEART + 1, heartY);
		previewHeart(gfx, "hud/heart/absorbing_full", heartX + PREVIEW_HEART + 1, heartY);
		previewHeart(gfx, "hud/heart/container", heartX + 2 * (PREVIEW_HEART + 1), heartY);
		previewHeart(gfx, "hud/heart/full", heartX + 2 * (PREVIEW_HEART + 1), heartY);
		previewHeart(gfx, "hud/heart/frozen_full", heartX + 2 * (PREVIEW_HEART + 1), heartY);
	}

	/**
	 * Draws one preview heart. First offers it to the heart-tint hooks (they
	 * draw it themselves and return true), falling back to a plain untinted
	 * blit.
	 */
	private static void previewHeart(GuiGraphicsExtractor gfx, String path, int x, int y) {
		Identifier sprite = Identifier.withDefaultNamespace(path);
		// consumePreview returns true when it drew the heart itself; otherwise an opaque white
		// tint draws the sprite unchanged.
		if (!HudHeartTint.consumePreview(gfx, sprite, x, y, PREVIEW_HEART, PREVIEW_HEART)) {
			VanillaGuiRenderer.blitSpriteTinted(gfx, sprite, x, y, PREVIEW_HEART, PREVIEW_HEART, 0xFFFFFFFF);
		}
	}

	// ---- accessors ----------------------------------------------------------

	public static GuiColorMode colorMode(ModuleConfig cfg) {
		// CLASSIC is both the stored default and the fallback passed to fromName.
		return GuiColorMode.fromName(cfg.extraString("colorMode", GuiColorMode.CLASSIC.name()), GuiColorMode.CLASSIC);
	}

	public static int mainColor(ModuleConfig cfg) {
		return cfg.textColor("main", DEFAULT_MAIN_COLOR);
	}

	public static int accentColor(ModuleConfig cfg) {
		return cfg.textColor("accent", DEFAULT_ACCENT_COLOR);
	}

	public static int cursorColor(ModuleConfig cfg) {
		// The derivation applies only while no explicit "cursor" key exists; with the default
		// accent 0xFF5B9BD5 it yields 0xE05B9BD5. Once the user picks a cursor color, the stored
		// value wins.
		if (!cfg.textColors.containsKey("cursor") && colorMode(cfg) == GuiColorMode.CUSTOM) {
			// Without an explicit cursor color, Custom mode derives it from
			// the accent's RGB at a fixed alpha.
			return accentColor(cfg) & 0xffffff | 0xe0000000;
		}
		return cfg.textColor("cursor", DEFAULT_CURSOR_COLOR);
	}

	public static int heartColor(ModuleConfig cfg) {
		return cfg.textColor("heart", DEFAULT_HEART_COLOR);
	}

	public static int goldHeartColor(ModuleConfig cfg) {
		return cfg.textColor("goldHeart", DEFAULT_GOLD_HEART_COLOR);
	}

	public static int backgroundOpacity(ModuleConfig cfg) {
		// Clamped into 0–100, so a stored 150 reads as 100 and −5 reads as 0.
		return Math.max(0, Math.min(100, cfg.extraInt("backgroundOpacity", DEFAULT_BACKGROUND_OPACITY)));
	}

	// ---- hotbar extras ------------------------------------------------------

	public static boolean hotbarStyle(ModuleConfig cfg) {
		return cfg.extraBoolean("hotbarStyle", false);
	}

	public static boolean hotbarCopiesInventory(ModuleConfig cfg) {
		return cfg.extraBoolean("hotbarCopyInventory", true);
	}

	/**
	 * When not copying, the inventory mode is both the default and the fallback, so an unset or
	 * unrecognized hotbar mode matches the inventory.
	 */
	public static GuiColorMode hotbarColorMode(ModuleConfig cfg) {
		if (hotbarCopiesInventory(cfg)) {
			return colorMode(cfg);
		}
		return GuiColorMode.fromName(
				cfg.extraString("hotbarColorMode", colorMode(cfg).name()), colorMode(cfg));
	}

	public static int hotbarMainColor(ModuleConfig cfg) {
		// Each hotbar color falls back to the resolved inventory color, not to the DEFAULT
		// constant.
		return hotbarCopiesInventory(cfg) ? mainColor(cfg) : cfg.textColor("hotbarMain", mainColor(cfg));
	}

	public static int hotbarAccentColor(ModuleConfig cfg) {
		return hotbarCopiesInventory(cfg) ? accentColor(cfg) : cfg.textColor("hotbarAccent", accentColor(cfg));
	}

	public static int hotbarCursorColor(ModuleConfig cfg) {
		if (hotbarCopiesInventory(cfg)) {
			return cursorColor(cfg);
		}
		// Same rule as cursorColor(): only accent-derived Custom cursors move.
		if (!cfg.textColors.containsKey("hotbarCursor") && hotbarColorMode(cfg) == GuiColorMode.CUSTOM) {
			// Same derivation from the hotbar accent, which may itself fall back to the inventory
			// accent.
			return hotbarAccentColor(cfg) & 0xffffff | 0xe0000000;
		}
		return cfg.textColor("hotbarCursor", DEFAULT_CURSOR_COLOR);
	}

	public static int hotbarOpacity(ModuleConfig cfg) {
		if (hotbarCopiesInventory(cfg)) {
			return backgroundOpacity(cfg);
		}
		// The inventory opacity is used only as the default; the result is clamped like
		// backgroundOpacity.
		return Math.max(0, Math.min(100, cfg.extraInt("hotbarOpacity", backgroundOpacity(cfg))));
	}

	/** Resolved hotbar style — its own values or a copy of the inventory's. */
	public static CustomGuiSupport.Style hotbarStyleOf(ModuleConfig cfg) {
		// Unlike previewStyle, this carries the real smoothInventory setting.
		return new CustomGuiSupport.Style(hotbarColorMode(cfg), hotbarMainColor(cfg),
				hotbarAccentColor(cfg), hotbarCursorColor(cfg), hotbarOpacity(cfg),
				ConfigManager.get().blurEnabled, smoothInventory(cfg));
	}

	// ---- smooth inventory ---------------------------------------------------

	public static boolean smoothInventory(ModuleConfig cfg) {
		return cfg.extraBoolean("smoothInventory", false);
	}

	// ---- detail UI ----------------------------------------------------------

	@Override
	public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
		// The label and the stepper share one row y.
		int rowY = host.nextRowY();
		host.label(Component.translatable("dorneno.module.custom_gui.color_mode"), rowY);
		host.addRow(new ValueStepper(host.rowX(), rowY, host.rowWidth(), host.widgetHeight(),
				() -> colorMode(cfg).label(),
				() -> {
					// Writes the mode, persists it, then rebuilds so the new rows read the updated
					// mode.
					cfg.setExtra("colorMode", colorMode(cfg).next().name());
					ConfigManager.save();
					// The mode changes which color controls exist (Custom adds
					// Main Color) — rebuild the panel right away.
					refreshDetailScreen();
				},
				() -> {
					cfg.setExtra("colorMode", colorMode(cfg).previous().name());
					ConfigManager.save();
					refreshDetailScreen();
				}));
		host.section(Component.translatable("dorneno.module.custom_gui.section.inventory"));
		// The range matches backgroundOpacity's clamp; this slider writes but does not call save.
		host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
				0, 100, 1, backgroundOpacity(cfg),
				v -> Component.translatable("dorneno.module.custom_gui.background_opacity", v.intValue()),
				v -> cfg.setExtra("backgroundOpacity", (int) Math.round(v))));
		host.addColorRow(Component.translatable("dorneno.module.custom_gui.accent_color"), accentColor(cfg), true,
				argb -> cfg.setTextColor("accent", argb));
		// Shows the resolved cursor, which may be derived from the accent; picking a color stores
		// an explicit "cursor" key, so derivation stops from then on.
		host.addColorRow(Component.translatable("dorneno.module.custom_gui.cursor_color"), cursorColor(cfg), true,
				argb -> cfg.setTextColor("cursor", argb));
		// Main Color only exists for the Custom design preset.
		if (colorMode(cfg) == GuiColorMode.CUSTOM) {
			host.addColorRow(Component.translatable("dorneno.module.custom_gui.main_color"), mainColor(cfg), true,
					argb -> cfg.setTextColor("main", argb));
		}
		rowY = host.nextRowY();
		host.label(Component.translatable("dorneno.module.custom_gui.smooth_inventory"), rowY);
		host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), rowY,
				host.toggleWidth(), host.widgetHeight(), smoothInventory(cfg),
				v -> cfg.setExtra("smoothInventory", v.booleanValue())));

		host.section(Component.translatable("dorneno.module.custom_gui.section.hotbar"));
		rowY = host.nextRowY();
		host.label(Component.translatable("dorneno.module.custom_gui.hotbar_style"), rowY);
		// Saves and rebuilds on each flip, since the rows below depend on it.
		host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), rowY,
				host.toggleWidth(), host.widgetHeight(), hotbarStyle(cfg),
				v -> {
					cfg.setExtra("hotbarStyle", v.booleanValue());
					ConfigManager.save();
					// Gates the hotbar rows below — rebuild the panel now.
					refreshDetailScreen();
				}));
		// Nested gates: the copy toggle appears only with hotbar styling on, and the own-hotbar
		// rows appear only when copying is off.
		if (hotbarStyle(cfg)) {
			rowY = host.nextRowY();
			host.label(Component.translatable("dorneno.module.custom_gui.hotbar_copy"), rowY);
			host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), rowY,
					host.toggleWidth(), host.widgetHeight(), hotbarCopiesInventory(cfg),
					v -> {
						cfg.setExtra("hotbarCopyInventory", v.booleanValue());
						ConfigManager.save();
						// Gates the own-hotbar controls below.
						refreshDetailScreen();
					}));
			if (!hotbarCopiesInventory(cfg)) {
				buildHotbarOwnSettings(host, cfg);
			}
		}

		host.section(Component.translatable("dorneno.module.custom_gui.section.hearts"));
		host.addColorRow(Component.translatable("dorneno.module.custom_gui.heart_color"),
				heartColor(cfg), false, argb -> cfg.setTextColor("heart", argb));
		host.addColorRow(Component.translatable("dorneno.module.custom_gui.gold_heart_color"),
				goldHeartColor(cfg), false, argb -> cfg.setTextColor("goldHeart", argb));
		// Restores just the two heart colors above.
		host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
				Component.translatable("dorneno.module.custom_gui.reset_hearts"),
				() -> {
					cfg.clearTextColor("heart");
					cfg.clearTextColor("goldHeart");
					ConfigManager.save();
					refreshDetailScreen();
				}));
	}

	/**
	 * The standalone hotbar settings, mirroring the inventory controls —
	 * shown only when the hotbar is restyled but no longer copies the
	 * inventory.
	 */
	private static void buildHotbarOwnSettings(SettingsRowHost host, ModuleConfig cfg) {
		int rowY = host.nextRowY();
		host.label(Component.translatable("dorneno.module.custom_gui.hotbar_design"), rowY);
		host.addRow(new ValueStepper(host.rowX(), rowY, host.rowWidth(), host.widgetHeight(),
				() -> hotbarColorMode(cfg).label(),
				() -> {
					cfg.setExtra("hotbarColorMode", hotbarColorMode(cfg).next().name());
					ConfigManager.save();
					refreshDetailScreen();
				},
				() -> {
					cfg.setExtra("hotbarColorMode", hotbarColorMode(cfg).previous().name());
					ConfigManager.save();
					refreshDetailScreen();
				}));
		host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
				0, 100, 1, hotbarOpacity(cfg),
				v -> Component.translatable("dorneno.module.custom_gui.hotbar_opacity", v.intValue()),
				v -> cfg.setExtra("hotbarOpacity", (int) Math.round(v))));
		// Classic gets no accent row; every other design edits its own accent.
		if (hotbarColorMode(cfg) != GuiColorMode.CLASSIC) {
			host.addColorRow(Component.translatable("dorneno.module.custom_gui.accent_color"), hotbarAccentColor(cfg), true,
					argb -> cfg.setTextColor("hotbarAccent", argb));
		}
		host.addColorRow(Component.translatable("dorneno.module.custom_gui.cursor_color"), hotbarCursorColor(cfg), true,
				argb -> cfg.setTextColor("hotbarCursor", argb));
		// Custom is the only style with a main panel color.
		if (hotbarColorMode(cfg) == GuiColorMode.CUSTOM) {
			host.addColorRow(Component.translatable("dorneno.module.custom_gui.main_color"), hotbarMainColor(cfg), true,
					argb -> cfg.setTextColor("hotbarMain", argb));
		}
	}

	/**
	 * Preview style for the inventory; smooth inventory is fixed to false here.
	 */
	private static CustomGuiSupport.Style previewStyle(ModuleConfig cfg) {
		return new CustomGuiSupport.Style(colorMode(cfg), mainColor(cfg), accentColor(cfg),
				cursorColor(cfg), backgroundOpacity(cfg), ConfigManager.get().blurEnabled, false);
	}

	/**
	 * Rebuilds the open detail view's settings rows so gated controls appear
	 * right after their enabling toggle flips. No-op on any other screen.
	 */
	private static void refreshDetailScreen() {
		// Only a ModuleDetailScreen is reloaded; any other screen is left unchanged.
		Minecraft mc = Minecraft.getInstance();
		if (mc.gui.screen() instanceof ModuleDetailScreen detail) {
			detail.reloadSettingsRows();
		}
	}
}
