/*
 * Exposes the private list of post-processing passes in a PostChain through a mixin accessor.
 */
package dorneno.ddrx.client.mixin;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Typed accessor for {@code PostChain#passes}. */
@Mixin(PostChain.class)
public interface PostChainAccessor {

    /**
     * Returns the chain's own list field.
     */
    @Accessor("passes")
    List<PostPass> dorneno$getPasses();
}
