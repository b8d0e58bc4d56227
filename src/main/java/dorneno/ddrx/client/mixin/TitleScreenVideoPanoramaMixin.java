package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.cloudclient.TitleVideoBackground;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(TitleScreen.class)
public abstract class TitleScreenVideoPanoramaMixin {

    @Inject(method = "renderPanorama", at = @At("HEAD"), cancellable = true)
    private void dorneno$titleVideo(GuiGraphics gfx, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("title-video")) return;
        try {
            // The panorama is replaced only when the video actually drew; otherwise vanilla's
            // panorama renders as usual.
            if (TitleVideoBackground.drawInsteadOfPanorama((TitleScreen) (Object) this, gfx)) {
                ci.cancel();
            }
        } catch (RuntimeException | LinkageError e) {
            SafeRuntime.report("title-video", e);
        }
    }
}
