// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The Mojang loading screen: brand background, logo and progress bar, fading out (over 1 s, after 1 s) once the
 * reload is done (and, when reloading over a screen, it has faded in for 1 s); then it removes itself.
 */
public class LoadingOverlay extends Overlay {
    private static final Identifier MOJANG_STUDIOS_LOGO = Identifier.withDefaultNamespace("textures/gui/title/mojangstudios.png");
    /**
     * Always the red; vanilla switches to black with the monochrome logo option.
     */
    private static final IntSupplier BRAND_BACKGROUND = () -> 0xFFEF323D;

    private final CompletableFuture<?> reload;
    private final boolean fadeIn;
    private long fadeInStart = -1L;
    private long fadeOutStart = -1L;

    public LoadingOverlay(CompletableFuture<?> reload, boolean fadeIn) {
        this.reload = reload;
        this.fadeIn = fadeIn;
    }

    /** Over resources that are already loaded. */
    public LoadingOverlay(boolean fadeIn) {
        this(CompletableFuture.completedFuture(null), fadeIn);
    }

    /**
     * Fading out (or in, when reloading over a screen) the background is a fill with the fading alpha; otherwise
     * the whole main target is cleared with the brand colour.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int width = gfx.guiWidth();
        int height = gfx.guiHeight();
        long now = System.nanoTime() / 1000000L;
        if (fadeIn && fadeInStart == -1L) {
            fadeInStart = now;
        }
        float fadeOut = fadeOutStart > -1L ? (now - fadeOutStart) / 1000.0F : -1.0F;
        float fadeInProgress = fadeInStart > -1L ? (now - fadeInStart) / 500.0F : -1.0F;
        int alpha;
        if (fadeOut >= 1.0F) {
            alpha = Math.round((1.0F - Math.min(1.0F, fadeOut - 1.0F)) * 255.0F);
            gfx.fill(0, 0, width, height, alpha << 24 | BRAND_BACKGROUND.getAsInt() & 0xFFFFFF);
        } else if (fadeIn) {
            alpha = (int) Math.ceil(Math.max(0.15F, Math.min(1.0F, fadeInProgress)) * 255.0F);
            gfx.fill(0, 0, width, height, alpha << 24 | BRAND_BACKGROUND.getAsInt() & 0xFFFFFF);
        } else {
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(
                    Minecraft.getInstance().getMainRenderTarget().getColorTexture(), BRAND_BACKGROUND.getAsInt());
            alpha = 255;
        }
        int logoHeight = (int) (Math.min(width * 0.75, height) * 0.25);
        gfx.blit(RenderPipelines.GUI_TEXTURED, MOJANG_STUDIOS_LOGO, width / 2 - logoHeight * 2, height / 2 - logoHeight / 2, 0.0F, 0.0F,
                logoHeight * 4, logoHeight, 240, 60, 256, 256, alpha << 24 | 0xFFFFFF);
        int barY = (int) (height * 0.8325);
        extractProgressBar(gfx, width / 2 - logoHeight * 2, barY - 5, width / 2 + logoHeight * 2, barY + 5, alpha / 255.0F);
        if (fadeOut >= 2.0F) {
            Minecraft.getInstance().gui.setOverlay(null);
        }
        // isDone() is also true when the reload failed, so a failed reload fades out like a good
        // one; vanilla reports errors to its finish callback here.
        if (fadeOutStart == -1L && isReadyToFadeOut() && (!fadeIn || fadeInProgress >= 2.0F)) {
            fadeOutStart = now;
        }
    }

    /** Frame and a full bar (the stand-in's reload has no steps to show). */
    private void extractProgressBar(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, float opacity) {
        int color = Math.round(opacity * 255.0F) << 24 | 0xFFFFFF;
        gfx.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
        gfx.fill(x1 + 1, y1, x2 - 1, y1 + 1, color);
        gfx.fill(x1 + 1, y2, x2 - 1, y2 - 1, color);
        gfx.fill(x1, y1, x1 + 1, y2, color);
        gfx.fill(x2, y1, x2 - 1, y2, color);
    }

    private boolean isReadyToFadeOut() {
        return reload.isDone();
    }
}
