/*
 * Mixin accessor that lets outside code overwrite an edit box's vertical text position.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EditBox.class)
public interface EditBoxAccessor {
    @Accessor("textY")
    void dorneno$setTextY(int y);
}
