/*
 * While a custom style is active, draws image buttons with the mod's renderer and cancels vanilla
 * drawing. The sprite is chosen from the button's active and hovered-or-focused state. Recipe-book
 * sprites get a dedicated drawing routine; any other sprite is handed to the general image-button
 * routine. With no style, a null sprite, the mixin disabled or an error thrown, the vanilla
 * contents are drawn as usual.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(ImageButton.class)
public abstract class ImageButtonCustomGuiMixin {
    /**
     * The button's sprite set, used only to pick the sprite for the current state.
     */
    @Shadow
    @Final
    protected WidgetSprites sprites;

    @Inject(method = "extractContents", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassImageButton(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:ImageButtonCustomGuiMixin")) {
            return;
        }
        try {
            var style = CustomGuiSupport.currentStyleOrNull();
            if (style == null) {
                return;
            }
            ImageButton self = (ImageButton) (Object) this;
            // Picks the variant that matches the current state, so an inactive button resolves to
            // its disabled sprite.
            Identifier sprite = this.sprites.get(self.isActive(), self.isHoveredOrFocused());
            if (sprite == null) {
                return;
            }
            String path = sprite.getPath();
            // A prefix match covers every sprite whose path begins with "recipe_book/button".
            if (path.startsWith("recipe_book/button")) {
                VanillaGuiRenderer.drawRecipeBookButton(gfx, self.getX(), self.getY(), self.getWidth(), self.getHeight(),
                        self.isHoveredOrFocused(), self.active, style);
                // Cancelling after the custom draw stops vanilla from drawing its sprite on top.
                ci.cancel();
                return;
            }
            VanillaGuiRenderer.drawImageButton(gfx, self.getX(), self.getY(), self.getWidth(), self.getHeight(), sprite,
                    self.isHoveredOrFocused(), self.active, style);
            ci.cancel();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ImageButtonCustomGuiMixin", dorneno$error);
        }
    }
}
