package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.features.PvpFeatures;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Hands the game's hurt-overlay texture to PvpFeatures once it is built, so Hit Color can recolor
 * the hurt flash and Mob Overlay can write its fill colour into row 0.
 */
@Mixin(OverlayTexture.class)
public abstract class HitColorOverlayMixin {
    /**
     * The texture vanilla builds in its constructor; it is read only once the constructor has
     * returned.
     */
    @Shadow @Final private DynamicTexture texture;

    /**
     * At the constructor's RETURN, so the texture already exists; this runs once for each overlay
     * texture built.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void dorneno$captureOverlay(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:HitColorOverlayMixin")) return;
        try {
            PvpFeatures.captureOverlay(this.texture);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:HitColorOverlayMixin", dorneno$error);
        }
    }
}
