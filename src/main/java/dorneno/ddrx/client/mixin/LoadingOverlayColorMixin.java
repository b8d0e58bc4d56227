/*
 * Recolors the loading overlay using per-frame state shared between the hooks of one render pass.
 * The HEAD hook stores the graphics object and clears the pending flag. The background-color
 * redirect then either draws an opaque gradient at once or sets dorneno$gradientPending. The next
 * fill redirect consumes that flag and draws the frosted or gradient background instead of the
 * vanilla fill. Without a captured graphics object the flag is never set, so every fill stays
 * vanilla. Progress-bar and logo colors are changed separately, from WorldLook.mojangForeground.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.features.WorldLook;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.UiPalette;

/**
 * Mojang-экран загрузки: цвет фона, градиент и стекло, цвет полоски прогресса и логотипа.
 * Фон подменяется через перехват вызова {@code fill}, цвет бара — через аргумент цвета {@code fill},
 * логотип — через обёртку {@code blit}.
 */
@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayColorMixin {
    @Shadow @Final private boolean fadeIn;
    /**
     * Shadowed fade-out start in milliseconds on the System.nanoTime clock, since the elapsed-time
     * calculation divides nanoTime by 1,000,000; -1 means fade-out has not begun.
     */
    @Shadow private long fadeOutStart;

    @Unique private GuiGraphicsExtractor dorneno$graphics;
    /**
     * Set by the color hook and consumed by the next fill redirect. It is cleared at each HEAD and
     * after an error, so a stale mark cannot replace a later fill.
     */
    @Unique private boolean dorneno$gradientPending;

    @Inject(method = {"extractRenderState", "extractRenderState"}, at = @At("HEAD"), require = 0, expect = 0)
    private void dorneno$capture(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:LoadingOverlayColorMixin")) return;
        try {
            dorneno$graphics = gfx;
            dorneno$gradientPending = false; // сбрасываем каждый кадр
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:LoadingOverlayColorMixin", dorneno$error);
        }
    }

    /**
     * Брендовый цвет фона из {@code IntSupplier.getAsInt}: заменяется цветом из настроек; при
     * градиенте или стекле помечает фон к отрисовке в следующем {@code fill}.
     */
    @Redirect(method = {"extractRenderState", "extractRenderState"}, at = @At(value = "INVOKE", target = "Ljava/util/function/IntSupplier;getAsInt()I"), require = 0, expect = 0)
    private int dorneno$background(IntSupplier brandBackground) {
        // The supplier is always called first, so its value can be returned untouched when the
        // mixin is disabled or the guarded path throws.
        int vanilla = brandBackground.getAsInt();
        if (SafeRuntime.isDisabled("mixin:LoadingOverlayColorMixin")) return vanilla;
        try {
            return dorneno$backgroundGuarded(vanilla);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:LoadingOverlayColorMixin", dorneno$error);
            dorneno$gradientPending = false;
            return vanilla;
        }
    }

    @Unique
    private int dorneno$backgroundGuarded(int vanilla) {
        int color = WorldLook.mojangBackground(vanilla);
        // Frosted mode marks the background only while fading in. Otherwise control falls to the
        // gradient check, so frosted plus gradient without fadeIn takes the gradient branch.
        if (WorldLook.mojangFrosted() && fadeIn && dorneno$graphics != null) {
            dorneno$gradientPending = true;
        } else if (WorldLook.mojangUsesGradient() && dorneno$graphics != null) {
            // секунды с начала fade-out, -1 если он ещё не начался
            float fadeOut = this.fadeOutStart > -1L ? (System.nanoTime() / 1000000L - this.fadeOutStart) / 1000.0F : -1.0F;
            // Example: a fade-out that started 400 ms ago gives 0.4, so with fadeIn false the
            // gradient is drawn now at alpha 255. Before fade-out begins (-1) the same happens.
            // After 1 s, or while fading in, drawing waits for the fill and uses that fill's
            // alpha.
            if (fadeOut < 1.0F && !this.fadeIn) {
                dorneno$fillGradient(dorneno$graphics, 255); // solid gradient
            } else {
                dorneno$gradientPending = true;
            }
        }
        return color;
    }

    /** Заменяет фоновый {@code fill}, если фон помечен к отрисовке градиентом. */
    @Redirect(method = {"extractRenderState", "extractRenderState"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"), require = 0, expect = 0)
    private void dorneno$backgroundFill(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int color) {
        // The flag is cleared before drawing, so only the first fill after marking is replaced. A
        // throw then falls through to the vanilla fill without leaving the mark set.
        if (dorneno$gradientPending && !SafeRuntime.isDisabled("mixin:LoadingOverlayColorMixin")) {
            dorneno$gradientPending = false;
            try {
                dorneno$drawPendingBackground(gfx, color);
                return;
            } catch (Throwable dorneno$error) {
                SafeRuntime.report("mixin:LoadingOverlayColorMixin", dorneno$error);
            }
        }
        gfx.fill(x1, y1, x2, y2, color); // обычный fill либо fallback
    }

    @Unique
    private void dorneno$drawPendingBackground(GuiGraphicsExtractor gfx, int captAlpha) {
        // Only the fill color's top byte is used; for example, 0x80112233 gives alpha 128.
        int alpha = captAlpha >>> 24;
        if (WorldLook.mojangFrosted()) {
            FrostedGpu.submit(gfx, 0f, 0f, gfx.guiWidth(), gfx.guiHeight(), 0, CornerMask.ALL,
                (alpha << 24) | (UiPalette.backdropParams() & 0xFFFFFF), UiPalette.backdropSheenBrightness());
            // The gradient drawn over the frosted layer is thinned: alpha 255 becomes
            // round(140.25) = 140.
            alpha = Math.round(alpha * 0.55f);
        }
        dorneno$fillGradient(gfx, alpha);
    }

    @Unique
    private static void dorneno$fillGradient(GuiGraphicsExtractor gfx, int alpha) {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("mojang_screen");
        // Both gradient ends take only their RGB from the mojang_screen config and share the given
        // alpha; alpha 255 with top 0x112233 gives 0xFF112233.
        int[] g = WorldLook.mojangGradient(cfg); // [top, bottom]
        gfx.fillGradient(0, 0, gfx.guiWidth(), gfx.guiHeight(),
            (alpha << 24) | (g[0] & 0xFFFFFF), (alpha << 24) | (g[1] & 0xFFFFFF));
    }

    /**
     * Цвет полоски прогресса: аргумент цвета {@code fill} получает RGB цвета переднего плана,
     * альфа остаётся исходной. 0 = без замены.
     */
    @ModifyArg(method = {"drawProgressBar", "extractProgressBar"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"), index = 4, require = 0, expect = 0)
    private int dorneno$barColor(int color) {
        if (SafeRuntime.isDisabled("mixin:LoadingOverlayColorMixin")) return color;
        try {
            int fg = WorldLook.mojangForeground();
            // Every fill inside a matched method is recolored. Example: bar color 0xFFFFFFFF with
            // foreground 0x00FF8800 gives 0xFFFF8800.
            return fg == 0 ? color : (color & 0xFF000000) | (fg & 0x00FFFFFF);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:LoadingOverlayColorMixin", dorneno$error);
            return color;
        }
    }

    /**
     * Логотип: при заданном не-белом цвете переднего плана рисуется через GUI_TEXTURED с RGB
     * этого цвета и исходной альфой; иначе вызов остаётся без изменений.
     */
    @WrapOperation(method = {"extractRenderState", "extractRenderState"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIIIIII)V"), require = 0)
    private void dorneno$logoColor(GuiGraphicsExtractor gfx, RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color, Operation<Void> original) {
        int fg = WorldLook.mojangForeground();
        // Only RGB is compared, so a foreground with RGB 0xFFFFFF counts as white whatever its
        // alpha and leaves the call untouched. 0xFF000000 is neither zero nor white, so it draws
        // the logo black.
        if (fg != 0 && (fg & 0x00FFFFFF) != (0xFFFFFFFF & 0x00FFFFFF)) {
            original.call(gfx, RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, w, h, regionWidth, regionHeight, textureWidth, textureHeight, (color & 0xFF000000) | (fg & 0x00FFFFFF));
        } else {
            original.call(gfx, pipeline, texture, x, y, u, v, w, h, regionWidth, regionHeight, textureWidth, textureHeight, color);
        }
    }
}
