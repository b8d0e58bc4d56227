/*
 * Takes over the background of any screen that VanillaMenuStyle, while enabled, counts as a hub or
 * submenu. For those screens it cancels vanilla's background and draws a styled one. The drawing
 * follows the screen's transition state: enter progress, closing and dismissed. Every other
 * screen, and every call made while the SafeRuntime switch is off, keeps the vanilla background.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.VanillaMenuRenderer;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.VanillaMenuTransition;

@Mixin(Screen.class)
public abstract class VanillaMenuBackgroundMixin {

	@Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
	private void dorneno$styleMenuBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta,
			CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:VanillaMenuBackgroundMixin")) { return; }
		try {
			Screen self = (Screen) (Object) this;
			// Returning without cancelling lets vanilla draw its usual background.
			if (!VanillaMenuStyle.enabled() || !VanillaMenuStyle.isHubOrSubmenu(self)) { return; }
			ci.cancel();
			VanillaMenuTransition state = VanillaMenuTransition.of(self);
			VanillaMenuRenderer.drawBackground(self, gfx, state.enterProgress, state.closing, state.dismissed);
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:VanillaMenuBackgroundMixin", dorneno$error);
		}
	}
}
