/*
 * Ties the loading overlay to the title video background. Each overlay render first calls
 * TitleVideoBackground.pump. isReadyToFadeOut is held at false while the video is not ready for
 * loading completion, so the overlay keeps rendering, and pumping, until both vanilla and the
 * video are ready. Both hooks are skipped when SafeRuntime disables the mixin.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.cloudclient.TitleVideoBackground;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayTitleVideoMixin {
	@Inject(method = "extractRenderState", at = @At("HEAD"))
	private void dorneno$pumpTitleVideo(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:LoadingOverlayTitleVideoMixin")) return;
		try {
			TitleVideoBackground.pump();
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:LoadingOverlayTitleVideoMixin", dorneno$error);
		}
	}

	@Inject(method = "isReadyToFadeOut", at = @At("RETURN"), cancellable = true)
	private void dorneno$waitForTitleVideo(CallbackInfoReturnable<Boolean> cir) {
		if (SafeRuntime.isDisabled("mixin:LoadingOverlayTitleVideoMixin")) return;
		try {
			// A false vanilla answer is never turned into true; the video can only delay the
			// fade-out, never bring it forward.
			if (!cir.getReturnValueZ()) return;
			if (!TitleVideoBackground.isReadyForLoadingComplete()) cir.setReturnValue(false);
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:LoadingOverlayTitleVideoMixin", dorneno$error);
		}
	}
}
