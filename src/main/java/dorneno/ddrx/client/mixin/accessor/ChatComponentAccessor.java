/*
 * Mixin accessor that hands out the chat component's complete stored message history.
 */
package dorneno.ddrx.client.mixin.accessor;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the private message history of {@link ChatComponent}. */
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {
    /**
     * Yields the field's list reference, not a copy, so edits affect the chat.
     */
    @Accessor("allMessages")
    List<GuiMessage> dorneno$getAllMessages();
}
