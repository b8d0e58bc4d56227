/*
 * Wraps every screen's frame render so that VanillaMenuRenderer.renderStyledFrame runs around it.
 * The vanilla render is handed to it as a callback, so the renderer decides when that frame is
 * drawn.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;

import dorneno.ddrx.client.ui.VanillaMenuRenderer;

@Mixin(Screen.class)
public abstract class VanillaMenuScreenMixin {

	@WrapMethod(method = "extractRenderState")
	private void dorneno$wrapMenuRender(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta,
			Operation<Void> original) {
		// The callback replays the original render with the same graphics, mouse position and
		// delta.
		VanillaMenuRenderer.renderStyledFrame((Screen) (Object) this, gfx, mouseX, mouseY, delta,
				() -> original.call(gfx, mouseX, mouseY, delta));
	}
}
