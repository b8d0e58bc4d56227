/*
 * Restyles the vanilla options screen after each init. It records the init with the menu
 * transition state and strips chrome buttons left from an earlier pass. When the custom menu style
 * is on, it also restyles the hub and adds a row of top-right chrome. The row is laid out right to
 * left: a switch-to-classic pill, a mod browser pill and a settings icon. Each button opens its
 * target only after the transition's close animation finishes.
 */
package dorneno.ddrx.client.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.VanillaMenuLayout;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.VanillaMenuTransition;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

@Mixin(value = OptionsScreen.class, priority = 2000)
public abstract class OptionsScreenMixin extends Screen {
	/**
	 * These are pixel metrics for the chrome: the edge padding, the gap between buttons, the pill
	 * height and the square size of the icon button.
	 */
	private static final int CHROME_PAD = 8;
	private static final int CHROME_GAP = 6;
	private static final int CHROME_BTN_H = 18;
	private static final int CHROME_ICON = 18;

	/**
	 * Mixin never runs this constructor; it exists only so the class can extend Screen and reach
	 * its fields and widget methods.
	 */
	protected OptionsScreenMixin() {
		super(Component.empty());
	}

	@Inject(method = "init", at = @At("RETURN"))
	private void dorneno$styleOptionsMenu(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:OptionsScreenMixin")) {
			return;
		}
		try {
			VanillaMenuTransition state = VanillaMenuTransition.of(this);
			state.onInit();
			// Removal runs before the style check, so a rebuild with the style turned off still
			// drops chrome added by an earlier init.
			dorneno$removeChromeWidgets();
			if (!VanillaMenuStyle.enabled()) {
				return;
			}
			// The identity mapping passes each hub action through unchanged.
			VanillaMenuLayout.restyleHub(this, action -> action);
			dorneno$addTopChrome(state);
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:OptionsScreenMixin", dorneno$error);
		}
	}

	@Unique
	private void dorneno$addTopChrome(VanillaMenuTransition state) {
		int y = CHROME_PAD;
		Component switchLabel = DorneNoFonts.ui(Component.translatable("dorneno.pause.switch_classic"));
		// Pill width is the label width plus 20, capped at 140. With a 90-pixel label and a screen
		// 400 wide, switchW is 110 and switchX is 400 - 8 - 110 = 282.
		int switchW = Math.min(this.font.width(switchLabel) + 20, 140);
		int switchX = this.width - CHROME_PAD - switchW;
		// Setting the flag, saving and rebuilding all wait for the close animation. rebuildWidgets
		// runs init again, which reaches the removal pass.
		this.addRenderableWidget(new PillButton(switchX, y, switchW, CHROME_BTN_H, switchLabel, () -> state.closeWithAnimation(() -> {
			ConfigManager.get().useClassicPauseScreen = true;
			ConfigManager.save();
			this.rebuildWidgets();
		})));

		Component modLabel = DorneNoFonts.ui(Component.translatable("dorneno.editor.mod_browser"));
		int modW = Math.min(this.font.width(modLabel) + 28, 120);
		// The mod pill sits left of the switch pill with a 6-pixel gap. With switchX 282 and modW
		// 100, modX is 176.
		int modX = switchX - CHROME_GAP - modW;
		this.addRenderableWidget(new PillButton(modX, y, modW, CHROME_BTN_H, modLabel,
				() -> state.closeWithAnimation(() -> this.minecraft.gui.setScreen(new ModBrowserScreen(this)))
			).icon(UiIcons::modBrowser));

		// Continuing that example, the icon goes at 176 - 6 - 18 = 152.
		int settingsX = modX - CHROME_GAP - CHROME_ICON;
		this.addRenderableWidget(new IconButton(settingsX, y, CHROME_ICON, Component.translatable("dorneno.editor.settings"),
				UiIcons::settings,
				() -> state.closeWithAnimation(() -> this.minecraft.gui.setScreen(new DorneNoSettingsScreen(this)))));
	}

	@Unique
	private void dorneno$removeChromeWidgets() {
		// Removals are collected first because removeWidget changes the children list while it is
		// being walked.
		List<GuiEventListener> toRemove = new ArrayList<>();
		for (var child : this.children()) {
			if (child instanceof IconButton) {
				toRemove.add(child);
				continue;
			}
			if (child instanceof PillButton pill) {
				// Pills are matched by their current translated label, so pills with any other
				// text are kept.
				String text = pill.getMessage().getString();
				if (text.equals(Component.translatable("dorneno.pause.switch_classic").getString())
					|| text.equals(Component.translatable("dorneno.editor.mod_browser").getString())) {
					toRemove.add(child);
				}
				continue;
			}
			// Any other plain Button whose top is within 10 pixels of the screen top counts as top
			// chrome and is removed.
			if (child instanceof Button button && !(child instanceof PillButton) && button.getY() <= CHROME_PAD + 2) {
				toRemove.add(child);
			}
		}
		for (var widget : toRemove) {
			this.removeWidget(widget);
		}
	}
}
