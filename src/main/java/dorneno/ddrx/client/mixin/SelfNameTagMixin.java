/*
 * Gives the local player a visible, prefixed name tag in third-person view, and prefixes the
 * existing name tags of other entities that NameBadge accepts. It runs at the end of vanilla
 * render-state extraction, so it edits the tag and attachment point that extraction already filled
 * in. Nothing is changed while the HUD is hidden or the entity is invisible. Any throwable is
 * reported instead of being allowed to break rendering.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.nametag.NameBadge;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(EntityRenderer.class)
public abstract class SelfNameTagMixin {

    @Inject(
            method = "extractRenderState",
            at = @At("TAIL")
    )
    private void dorneno$selfName(Entity entity, EntityRenderState state, float partialTickTime,
                                 CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:SelfNameTagMixin")) {
            return;
        }

        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.gui.hud.isHidden()) {
                return;
            }
            if (entity.isInvisible()) {
                return;
            }

            // For the local player, both the tag text and its attachment point are set here from
            // the entity itself, rather than relying on what extraction left in the state.
            if (entity == mc.player) {
                // In first person, the player's own tag would sit at the camera, so nothing is
                // added.
                if (mc.options.getCameraType().isFirstPerson()) {
                    return;
                }
                state.nameTag = NameBadge.prefix(entity.getDisplayName());
                state.nameTagAttachment = entity.getAttachments()
                        .getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTickTime));
                return;
            }

            // Only entities that already carry a tag get the prefix, so this branch never adds a
            // tag to an unnamed entity.
            if (state.nameTag != null && NameBadge.shouldShow(entity)) {
                state.nameTag = NameBadge.prefix(state.nameTag);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:SelfNameTagMixin", dorneno$error);
        }
    }
}
