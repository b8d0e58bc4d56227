/*
 * Shows the player's active status effects as rows of icon plus "name level time", ordered by
 * longest remaining duration; while an editor screen is open, it shows three fixed sample effects
 * instead. measure and extractRenderState each start by calling syncRows, which reconciles the
 * rows map with the current effects. New effects get a row, existing rows are refreshed, and
 * vanished ones fade to zero before being removed. Each row's visibility scales its height in
 * measure and its offset and alpha when drawn, so layout and drawing agree. Both calls also
 * replace a NONE background with the style default.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;

/**
 * Shows the player's active status effects as an overlay module: one row per
 * effect with its icon, name, level and remaining time, longest first.
 *
 * <p>Rows fade in and out as effects start and run out. When nothing is active
 * the module either disappears ("hide empty", the default) or shows a dim
 * placeholder.
 */
public final class EffectsModule extends OverlayModule {

	public static final String ID = "effects";

	/** Square effect-icon size and the gap between icon and text. */
	private static final int ICON_SIZE = 9, ICON_GAP = 3;
	/** Height of one effect row. */
	private static final int ROW_H = 12;
	/** Minimum module width. */
	private static final int MIN_WIDTH = 72;
	/** Row appear/disappear animation speed. */
	private static final float ROW_ANIM_SPEED = 16f;
	/** Effect label color (light gray). */
	private static final int TEXT_COLOR = 0xFFDDDDDD;

	/**
	 * Keyed by effect id string and kept in display order: active effects first by duration, then
	 * rows that are fading out.
	 */
	private final Map<String, EffectRow> rows = new LinkedHashMap<>();
	/**
	 * Frame id of the last animation advance; -1 lets the first frame always advance.
	 */
	private int lastAnimFrame = -1;

	public EffectsModule() {
		super(ID);
	}

	@Override
	public Component displayName() {
		return Component.translatable("dorneno.module.effects.name");
	}

	@Override
	public Component description() {
		return Component.translatable("dorneno.module.effects.description");
	}

	@Override
	public ModuleSize measure(Font font, ModuleConfig cfg) {
		ensureVisibleBackground(cfg);
		syncRows(cfg);
		boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
		List<EffectRow> visible = displayRows();
		if (visible.isEmpty()) {
			if (hideEmpty) return new ModuleSize(0, 0);
			Component none = DorneNoFonts.ui(Component.translatable("dorneno.module.effects.none"));
			// The placeholder is at least 72 px wide, or wider if the text needs it, and one row
			// tall.
			return new ModuleSize(Math.max(MIN_WIDTH, font.width(none)), ROW_H);
		}
		int width = MIN_WIDTH;
		float height = 0f;
		for (EffectRow row : visible) {
			float v = row.visibility.get();
			// Fading rows add only part of their height: two full rows plus one at 0.5 give 30 px.
			height += ROW_H * v;
			int lineW = ICON_SIZE + ICON_GAP + font.width(row.label());
			// Width uses each visible row's full label width, whatever its visibility, so text
			// does not overflow while a row fades.
			if (lineW > width) width = lineW;
		}
		// A row with little visibility left can round to 0 (12 × 0.03 = 0.36), so the height is
		// kept at least 1 while any row is listed.
		return new ModuleSize(width, Math.max(1, Math.round(height)));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
		ensureVisibleBackground(cfg);
		syncRows(cfg);
		boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
		List<EffectRow> visible = displayRows();
		if (visible.isEmpty()) {
			if (hideEmpty) return;
			Component none = DorneNoFonts.ui(Component.translatable("dorneno.module.effects.none"));
			// Left-aligned with the effect rows.
			OverlayText.draw(gfx, font, none, x, y + (ROW_H - font.lineHeight) / 2, 0x80FFFFFF, cfg);
			return;
		}
		float yCursor = 0f;
		for (EffectRow row : visible) {
			float v = row.visibility.get();
			if (v < 0.01f) continue;
			int ry = y + Math.round(yCursor);
			drawRow(gfx, font, x, ry, row, v, cfg);
			// The cursor advances by the same scaled height as in measure, so rows below slide up
			// as a row above fades.
			yCursor += ROW_H * v;
		}
	}

	private void drawRow(GuiGraphicsExtractor gfx, Font font, int x, int ry, EffectRow row, float alpha, ModuleConfig cfg) {
		// 1px nudge keeps the icon off the top edge of the row.
		int iconY = ry + 1;
		// Centers the text in the 12 px row; with a 9 px line height, (12 - 9) / 2 puts it 1 px
		// below the row top.
		int textY = ry + (ROW_H - font.lineHeight) / 2;
		// Alpha 0.5 gives 128, so the text fades with the row.
		int color = ColorUtil.withAlpha(TEXT_COLOR, Math.round(alpha * 255f));
		Identifier sprite = Hud.getMobEffectSprite(row.effect);
		gfx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, iconY,
				ICON_SIZE, ICON_SIZE, ARGB.white(alpha));
		Component label = DorneNoFonts.ui(Component.literal(row.label()));
		OverlayText.draw(gfx, font, label, x + ICON_SIZE + ICON_GAP, textY, color, cfg);
	}

	private static void ensureVisibleBackground(ModuleConfig cfg) {
		// This writes into the config, so the module keeps a background from then on.
		if (cfg.backgroundMode == BackgroundMode.NONE) {
			cfg.backgroundMode = BackgroundMode.STYLE_DEFAULT;
		}
	}

	@Override
	public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
		boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
		int ry = host.nextRowY();
		host.label(Component.translatable("dorneno.module.effects.hide_empty"), ry);
		// The switch sits at the right end of the row and writes hideEmpty at once when flipped.
		host.addRow(new ToggleSwitch(
				host.rowX() + host.rowWidth() - host.toggleWidth(), ry,
				host.toggleWidth(), host.widgetHeight(), hideEmpty, v -> cfg.setExtra("hideEmpty", v.booleanValue())
		).cornerRadius(6));
	}

	private void syncRows(ModuleConfig cfg) {
		List<MobEffectInstance> effects = activeEffects();
		// Index current effects by stable key; track which keys we saw so we can fade out removed ones.
		Map<String, MobEffectInstance> activeByKey = new LinkedHashMap<>();
		// If two instances share a key, the map keeps the first one's position with the last one's
		// value.
		for (MobEffectInstance eff : effects) {
			activeByKey.put(effectKey(eff), eff);
		}
		boolean preview = isPreviewContext();
		// In editor screens, or with overlay motion off, rows snap to shown or hidden instead of
		// animating.
		boolean animate = !preview && UiMotion.overlayMotionEnabled(cfg);
		for (Map.Entry<String, MobEffectInstance> entry : activeByKey.entrySet()) {
			EffectRow row = rows.get(entry.getKey());
			if (row == null) {
				row = new EffectRow(entry.getKey(), entry.getValue());
				// New rows start at 0 and fade in when animating, otherwise they appear fully at
				// once.
				row.visibility.snap(animate ? 0f : 1f);
				rows.put(entry.getKey(), row);
			} else {
				row.update(entry.getValue());
			}
			row.visibility.setTarget(1f);
		}
		for (EffectRow row : rows.values()) {
			if (!activeByKey.containsKey(row.key)) {
				// Rows whose effect has ended aim for 0 but stay in the map until their fade
				// finishes.
				row.visibility.setTarget(0f);
			}
		}
		// Advance the animation at most once per frame, even when measured and drawn in the same frame.
		int frame = UiMotion.frameId();
		// advance is true at most once per frame id, since both measure and extractRenderState
		// call this method.
		boolean advance = animate && frame != lastAnimFrame;
		if (advance) lastAnimFrame = frame;
		Iterator<Map.Entry<String, EffectRow>> it = rows.entrySet().iterator();
		while (it.hasNext()) {
			EffectRow row = it.next().getValue();
			boolean alive = activeByKey.containsKey(row.key);
			if (animate) {
				if (advance) row.visibility.tick(ROW_ANIM_SPEED);
			} else {
				row.visibility.snap(alive ? 1f : 0f);
			}
			// Drop once the exit animation is done.
			if (!alive && row.visibility.get() < 0.01f) {
				it.remove();
			}
		}
		// Re-order rows to match `effects` (active first, fading last). LinkedHashMap
		// preserves insertion order; rebuild in the desired order.
		Map<String, EffectRow> reordered = new LinkedHashMap<>();
		// Rebuilds the order: active rows follow the duration order of effects, then fading rows
		// keep their previous relative order.
		for (String key : activeByKey.keySet()) {
			EffectRow row = rows.get(key);
			if (row != null) reordered.put(key, row);
		}
		for (Map.Entry<String, EffectRow> entry : rows.entrySet()) {
			if (!reordered.containsKey(entry.getKey())) {
				reordered.put(entry.getKey(), entry.getValue());
			}
		}
		rows.clear();
		rows.putAll(reordered);
	}

	private List<EffectRow> displayRows() {
		List<EffectRow> list = new ArrayList<>(rows.size());
		for (EffectRow row : rows.values()) {
			// Rows below 0.01 visibility are left out of both layout and drawing.
			if (row.visibility.get() >= 0.01f) list.add(row);
		}
		return list;
	}

	private static boolean isPreviewContext() {
		Screen screen = Minecraft.getInstance().gui.screen();
		return screen instanceof OverlayEditorScreen
				|| screen instanceof ModuleDetailScreen;
	}

	private static List<MobEffectInstance> activeEffects() {
		if (isPreviewContext()) return previewEffects();
		Player player = Minecraft.getInstance().player;
		// No player, for example outside a world, means no rows.
		if (player == null) return List.of();
		Collection<MobEffectInstance> effects = player.getActiveEffects();
		List<MobEffectInstance> sorted = new ArrayList<>(effects);
		// Sorts by remaining duration in ticks, longest first.
		sorted.sort(Comparator.comparingInt(MobEffectInstance::getDuration).reversed());
		return sorted;
	}

	private static List<MobEffectInstance> previewEffects() {
		return List.of(
				new MobEffectInstance(MobEffects.SPEED, 20 * 180, 1),
				new MobEffectInstance(MobEffects.STRENGTH, 20 * 90, 0),
				new MobEffectInstance(MobEffects.REGENERATION, 20 * 45, 0)
		);
	}

	private static String effectKey(MobEffectInstance eff) {
		// Uses the effect's registry id when the holder has a key; otherwise it falls back to the
		// identity hash of the holder's effect.
		return eff.getEffect().unwrapKey()
				.map(key -> key.identifier().toString())
				.orElseGet(() -> Integer.toHexString(System.identityHashCode(eff.getEffect())));
	}

	private static String formatTime(int ticks) {
		// More than 36,000 ticks (30 minutes) shows the infinity sign instead of a time.
		if (ticks > 20 * 60 * 30) return "\u221e";
		int seconds = ticks / 20;
		int mins = seconds / 60;
		int secs = seconds % 60;
		// For example, 3,600 ticks → 180 s → "3:00", and 900 ticks → 45 s → "45s".
		return mins > 0 ? mins + ":" + String.format("%02d", secs) : secs + "s";
	}

	/**
	 * Display state for one effect: refreshed from its instance each sync, with the visibility
	 * value driving fade and height.
	 */
	private static final class EffectRow {
		final String key;
		final AnimFloat visibility = new AnimFloat(0f);
		Holder<MobEffect> effect;
		String name = "";
		String time = "";

		EffectRow(String key, MobEffectInstance instance) {
			this.key = key;
			update(instance);
		}

		void update(MobEffectInstance instance) {
			this.effect = instance.getEffect();
			this.name = instance.getEffect().value().getDisplayName().getString();
			int amplifier = instance.getAmplifier();
			if (amplifier > 0) {
				this.name += " " + toRoman(amplifier + 1);
			}
			this.time = formatTime(instance.getDuration());
		}

		String label() {
			return name + " " + time;
		}

		/**
		 * Roman numerals for 1 to 10; any other level is written in decimal.
		 */
		private static String toRoman(int value) {
			return switch (value) {
				case 1 -> "I";
				case 2 -> "II";
				case 3 -> "III";
				case 4 -> "IV";
				case 5 -> "V";
				case 6 -> "VI";
				case 7 -> "VII";
				case 8 -> "VIII";
				case 9 -> "IX";
				case 10 -> "X";
				default -> String.valueOf(value);
			};
		}
	}
}
