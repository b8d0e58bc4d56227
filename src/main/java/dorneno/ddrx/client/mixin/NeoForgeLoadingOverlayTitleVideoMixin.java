package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.neoforged.neoforge.client.loading.NeoForgeLoadingOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.cloudclient.TitleVideoBackground;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Keeps the NeoForge loading overlay up until the title video is ready, pumping the video while it waits.
 *
 * <p>Uses {@code require = 0, expect = 0} so a target that cannot be found is skipped instead of failing
 * the mixin.
 */
@Mixin(NeoForgeLoadingOverlay.class)
public abstract class NeoForgeLoadingOverlayTitleVideoMixin {

    @Inject(method = "render", at = @At("HEAD"), require = 0, expect = 0)
    private void dorneno$pumpTitleVideo(GuiGraphics gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        try {
            // The video is pumped on every overlay frame, even while the reload is still running,
            // so it can load in the meantime.
            TitleVideoBackground.pump();
        } catch (RuntimeException | LinkageError e) {
            SafeRuntime.report("title-video", e);
        }
    }

    @Redirect(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/resources/ReloadInstance;isDone()Z"),
            require = 0, expect = 0)
    private boolean dorneno$waitForTitleVideo(ReloadInstance reload) {
        // The original isDone() is always called first, so the overlay never closes before the
        // reload has really finished.
        boolean done = reload.isDone();
        if (done && !SafeRuntime.isDisabled("title-video")) {
            try {
                // After the reload finishes, the overlay stays open until the video reports ready.
                return TitleVideoBackground.isReadyForLoadingComplete();
            } catch (RuntimeException | LinkageError e) {
                SafeRuntime.report("title-video", e);
                // On error the overlay is allowed to close, so a broken video cannot hold the
                // loading screen open forever.
                return true;
            }
        }
        return done;
    }
}
