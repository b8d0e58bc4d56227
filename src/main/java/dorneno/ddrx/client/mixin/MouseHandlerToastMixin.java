/*
 * Intercepts each mouse button event before vanilla handles it. The event goes first to the toast
 * click dispatcher and then to the vanilla list interaction handler. The first handler that claims
 * it cancels onButton, so vanilla never processes that click. If either handler throws, the error
 * is reported and the click falls through to vanilla.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.toast.ToastClickDispatcher;
import dorneno.ddrx.client.ui.VanillaListInteractions;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerToastMixin {
	@Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
	private void dorneno$toastClick(long window, MouseButtonInfo button, int action, CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:MouseHandlerToastMixin")) {
			return;
		}
		try {
			if (ToastClickDispatcher.onMouseButton((MouseHandler) (Object) this, button, action)) {
				ci.cancel();
				// Returning here stops a click already claimed by a toast from also reaching the
				// list handler.
				return;
			}

			// The dispatcher above receives button even when it is null, but the null check here
			// guards the button() call.
			MouseButtonInfo event = button;
			// action 1 is a press
			if (event != null
				&& VanillaListInteractions.onMouseButton(
					(MouseHandler) (Object) this, event.button(), action == 1)) {
				// The list handler gets the button number and whether this is a press; any other
				// action value counts as not pressed.
				ci.cancel();
			}
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:MouseHandlerToastMixin", dorneno$error);
		}
	}
}
