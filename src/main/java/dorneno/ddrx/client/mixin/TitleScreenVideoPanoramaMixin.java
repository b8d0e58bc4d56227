package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.cloudclient.TitleVideoBackground;
import dorneno.ddrx.client.safety.SafeRuntime;

// The panorama is drawn by Screen.extractPanorama for the title screen and the other menus;
// TitleVideoBackground decides on which screens the video shows.
@Mixin(Screen.class)
public abstract class TitleScreenVideoPanoramaMixin {

    @Inject(method = "extractPanorama", at = @At("HEAD"), cancellable = true)
    private void dorneno$titleVideo(GuiGraphicsExtractor gfx, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("title-video")) return;
        try {
            // The panorama is replaced only when the video actually drew; otherwise vanilla's
            // panorama renders as usual.
            if (TitleVideoBackground.drawInsteadOfPanorama((Screen) (Object) this, gfx)) {
                ci.cancel();
            }
        } catch (RuntimeException | LinkageError e) {
            SafeRuntime.report("title-video", e);
        }
    }
}
