/*
 * Mixin accessor interface exposing a container screen's on-screen origin (left and top) and its
 * image width and height, so outside code can read the panel's placement and size.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to AbstractContainerScreen's position and size fields.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int dorneno$getLeftPos();

    @Accessor("topPos")
    int dorneno$getTopPos();

    @Accessor("imageWidth")
    int dorneno$getImageWidth();

    @Accessor("imageHeight")
    int dorneno$getImageHeight();
}
