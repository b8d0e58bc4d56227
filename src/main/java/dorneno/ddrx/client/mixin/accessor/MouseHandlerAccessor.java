/*
 * Mixin accessor getter and setter pairs for the mouse handler's accumulated horizontal and
 * vertical movement, letting outside code read and overwrite those pending deltas.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MouseHandler.class)
public interface MouseHandlerAccessor {
    @Accessor("accumulatedDX")
    double dorneno$getAccumulatedDX();
    @Accessor("accumulatedDX")
    void dorneno$setAccumulatedDX(double value);

    @Accessor("accumulatedDY")
    double dorneno$getAccumulatedDY();
    @Accessor("accumulatedDY")
    void dorneno$setAccumulatedDY(double value);
}
