/*
 * Passes the colour and shadow arguments of every GuiGraphicsExtractor method whose name starts
 * with "text" through ThemedText before the method body runs. When the mixin is disabled or
 * ThemedText throws, the caller's value is used as given.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.ThemedText;

@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsThemedTextMixin {
    /**
     * Ordinal 2 picks the third int parameter. With require 0, overloads that lack one are skipped
     * without failing.
     */
    @ModifyVariable(method = "text*", at = @At("HEAD"), argsOnly = true, ordinal = 2, require = 0, expect = 0)
    private int dorneno$themeTextColor(int color) {
        if (SafeRuntime.isDisabled("mixin:GuiGraphicsThemedTextMixin")) {
            return color;
        }
        try {
            return ThemedText.color(color);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiGraphicsThemedTextMixin", dorneno$error);
            return color;
        }
    }

    /**
     * Ordinal 0 picks the first boolean parameter of each matched text method.
     */
    @ModifyVariable(method = "text*", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0, expect = 0)
    private boolean dorneno$themeTextShadow(boolean shadow) {
        if (SafeRuntime.isDisabled("mixin:GuiGraphicsThemedTextMixin")) {
            return shadow;
        }
        try {
            return ThemedText.shadow(shadow);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiGraphicsThemedTextMixin", dorneno$error);
            return shadow;
        }
    }
}
