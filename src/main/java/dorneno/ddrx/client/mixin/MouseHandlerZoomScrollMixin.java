package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.input.ScrollInput;
import dorneno.ddrx.client.module.impl.ZoomFovController;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerZoomScrollMixin {
	/**
	 * While zoomed with scroll adjust on, the wheel goes to the zoom module (ScrollInput) and not to
	 * the hotbar. Screens keep their scrolling.
	 */
	@Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
	private void dorneno$zoomScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
		// Once SafeRuntime has disabled this mixin, every scroll goes to the game as if the mixin
		// were absent.
		if (SafeRuntime.isDisabled("mixin:MouseHandlerZoomScrollMixin")) {
			return;
		}
		try {
			// Only with no screen open, so screens keep their own wheel scrolling. Cancelling at
			// HEAD stops the hotbar from moving as well.
			if (Minecraft.getInstance().gui.screen() == null && ZoomFovController.shouldBlockHotbarScroll()) {
				ScrollInput.add(yOffset);
				ci.cancel();
			} else if (Minecraft.getInstance().gui.screen() == null) {
				// The wheel moves the hotbar: the restyled selection wraps the short way round.
				VanillaGuiRenderer.noteHotbarScroll();
			}
		} catch (Throwable dorneno$error) {
			// If anything fails before cancel(), the scroll still reaches the game.
			SafeRuntime.report("mixin:MouseHandlerZoomScrollMixin", dorneno$error);
		}
	}
}
