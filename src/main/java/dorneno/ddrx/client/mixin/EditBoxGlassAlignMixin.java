/*
 * After EditBox recomputes its text position, a GlassTextField re-aligns its text vertically;
 * other edit boxes are left as they are.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.widget.GlassTextField;

@Mixin(EditBox.class)
public abstract class EditBoxGlassAlignMixin {
    @Inject(method = "updateTextPosition", at = @At("TAIL"))
    private void dorneno$alignGlassTextField(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:EditBoxGlassAlignMixin")) {
            return;
        }
        try {
            // The cast through Object is needed because, to the compiler, the mixin class is not a
            // subtype of GlassTextField.
            if ((Object) this instanceof GlassTextField glass) {
                glass.alignTextVertically();
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:EditBoxGlassAlignMixin", dorneno$error);
        }
    }
}
