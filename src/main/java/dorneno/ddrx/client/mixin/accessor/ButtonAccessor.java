package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.gui.components.Button;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to {@link Button}'s private {@code onPress} field.
 */
@Mixin(Button.class)
public interface ButtonAccessor {
    /**
     * Returns the press handler as stored, letting callers reuse or wrap a button's action.
     */
    @Accessor("onPress")
    Button.OnPress dorneno$getOnPress();
}
