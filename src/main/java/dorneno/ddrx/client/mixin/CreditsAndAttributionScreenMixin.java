/*
 * After the credits screen's init returns, reports the init to the VanillaMenuTransition state for
 * this screen and, when vanilla menu styling is enabled, restyles the screen through
 * VanillaMenuLayout.restyleHub.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.VanillaMenuLayout;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.VanillaMenuTransition;

@Mixin(value = CreditsAndAttributionScreen.class, priority = 2000)
public abstract class CreditsAndAttributionScreenMixin extends Screen {
    protected CreditsAndAttributionScreenMixin() {
        super(Component.empty());
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void dorneno$styleCredits(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:CreditsAndAttributionScreenMixin")) return;
        try {
            VanillaMenuTransition state = VanillaMenuTransition.of(this);
            // Runs even when styling is disabled, so the transition state sees every init of this
            // screen.
            state.onInit();
            if (VanillaMenuStyle.enabled()) {
                // The lambda returns each action unchanged, so no action is replaced.
                VanillaMenuLayout.restyleHub(this, action -> action);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:CreditsAndAttributionScreenMixin", dorneno$error);
        }
    }
}
