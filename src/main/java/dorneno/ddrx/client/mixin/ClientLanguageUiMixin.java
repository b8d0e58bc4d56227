/*
 * Lets UiTranslations override the client language: any key it resolves is returned in place of
 * the loaded translation and reported as present. A null lookup falls through to vanilla. With
 * require and expect set to 0, a missing target method leaves the game running without these
 * hooks.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.resources.language.ClientLanguage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.UiTranslations;

@Mixin(ClientLanguage.class)
public abstract class ClientLanguageUiMixin {
    /**
     * The fallback argument is ignored whenever UiTranslations has a value for the key.
     */
    @Inject(method = "getOrDefault(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void dorneno$uiLanguage(String key, String fallback, CallbackInfoReturnable<String> cir) {
        if (SafeRuntime.isDisabled("mixin:ClientLanguageUiMixin")) return;
        try {
            String value = UiTranslations.lookup(key);
            if (value != null) {
                cir.setReturnValue(value);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ClientLanguageUiMixin", dorneno$error);
        }
    }

    /**
     * Answers true for keys UiTranslations resolves, matching the value getOrDefault now returns;
     * other keys keep vanilla's answer.
     */
    @Inject(method = "has(Ljava/lang/String;)Z", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void dorneno$uiLanguageHas(String key, CallbackInfoReturnable<Boolean> cir) {
        if (SafeRuntime.isDisabled("mixin:ClientLanguageUiMixin")) return;
        try {
            if (UiTranslations.lookup(key) != null) {
                cir.setReturnValue(true);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ClientLanguageUiMixin", dorneno$error);
        }
    }
}
