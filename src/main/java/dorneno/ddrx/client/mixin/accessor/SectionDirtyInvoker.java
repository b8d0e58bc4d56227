/*
 * Mixin invoker that calls the level extractor's private setSectionDirty from outside, marking the
 * section at the given coordinates for re-rendering.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.renderer.extract.LevelExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokes LevelExtractor's private setSectionDirty. */
@Mixin(LevelExtractor.class)
public interface SectionDirtyInvoker {
    @Invoker("setSectionDirty")
    void dorneno$setSectionDirty(int x, int y, int z, boolean reRenderOnVoidAdjacentChange);
}
