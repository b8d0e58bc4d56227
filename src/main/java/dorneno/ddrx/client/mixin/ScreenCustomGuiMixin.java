/*
 * Lets container screens that have a CustomGuiSupport style replace the vanilla panel texture. The
 * wrap around extractBackground opens a blit-suppression scope for the container and a panel pass,
 * then runs the vanilla background. During that call, the head hook on
 * extractMenuBackgroundTexture either cancels blits that CustomGuiSupport marks as suppressed or
 * draws the styled panel over the same rectangle. After the scope closes, if the style replaces
 * the background and no panel was drawn in the pass, the panel is drawn from the container's
 * position and image size. Non-container screens and screens without a style go straight to
 * vanilla.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.mixin.accessor.AbstractContainerScreenAccessor;
import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Screen.class)
public abstract class ScreenCustomGuiMixin {
    @Inject(
            method = "extractMenuBackgroundTexture",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void dorneno$replaceMenuBackgroundTexture(
            GuiGraphicsExtractor gfx,
            Identifier texture,
            int x,
            int y,
            float u,
            float v,
            int width,
            int height,
            CallbackInfo ci
    ) {
        if (SafeRuntime.isDisabled("mixin:ScreenCustomGuiMixin")) return;
        try {
            // The hook is static and has no screen instance, so the current screen is looked up
            // from Minecraft.
            Screen screen = Minecraft.getInstance().gui.screen();
            if (!(screen instanceof AbstractContainerScreen<?>)) return;

            CustomGuiSupport.Style style = CustomGuiSupport.forScreen(screen);
            if (style == null || !style.replacesVanillaBackground()) return;

            // Suppressed blits are cancelled and nothing is drawn in their place.
            if (CustomGuiSupport.shouldSuppressContainerBlit(x, y, width, height)) {
                ci.cancel();
                return;
            }

            ci.cancel();
            // drawContainerBackground takes corner coordinates, so width and height are added to
            // the origin; x = 10 with width 176 gives a right edge of 186.
            VanillaGuiRenderer.drawContainerBackground(gfx, style, x, y, x + width, y + height);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ScreenCustomGuiMixin", dorneno$error);
        }
    }

    @WrapOperation(
            method = "extractRenderStateWithTooltipAndSubtitles",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;extractBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"
            )
    )
    private void dorneno$containerBackdrop(
            Screen screen,
            GuiGraphicsExtractor gfx,
            int mouseX,
            int mouseY,
            float delta,
            Operation<Void> original
    ) {
        if (!(screen instanceof AbstractContainerScreen<?> container)) {
            original.call(screen, gfx, mouseX, mouseY, delta);
            return;
        }

        // Without a style the vanilla background runs with no suppression scope or panel pass.
        CustomGuiSupport.Style style = CustomGuiSupport.forScreen(screen);
        if (style == null) {
            original.call(screen, gfx, mouseX, mouseY, delta);
            return;
        }

        CustomGuiSupport.beginSuppressContainerBlit(container);
        CustomGuiSupport.beginPanelPass();
        try {
            original.call(screen, gfx, mouseX, mouseY, delta);
        } finally {
            // The suppression scope is closed in finally so that, if the vanilla background
            // throws, later blits are not left suppressed.
            CustomGuiSupport.endSuppressContainerBlit();
        }

        // This is the fallback for when the texture hook did not draw a panel during the pass; the
        // accessor supplies the container's left, top and image size.
        if (style.replacesVanillaBackground() && !CustomGuiSupport.panelDrawn()) {
            AbstractContainerScreenAccessor access = (AbstractContainerScreenAccessor) container;
            VanillaGuiRenderer.drawContainerBackground(gfx, style,
                    access.dorneno$getLeftPos(), access.dorneno$getTopPos(),
                    access.dorneno$getLeftPos() + access.dorneno$getImageWidth(),
                    access.dorneno$getTopPos() + access.dorneno$getImageHeight());
        }
    }
}
