/*
 * Mixin accessor that reads the input key currently stored in a key mapping's key field.
 */
package dorneno.ddrx.client.mixin.accessor;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("key")
    InputConstants.Key dorneno$getBoundKey();
}
