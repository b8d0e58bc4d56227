/*
 * Reads Minecraft's static fps counter through a Mixin-generated static accessor; the stub body is
 * replaced when the accessor is applied.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Minecraft.class)
public interface MinecraftFpsAccessor {
    @Accessor("fps")
    static int dorneno$getFps() {
        throw new AssertionError("Mixin stub");
    }
}
