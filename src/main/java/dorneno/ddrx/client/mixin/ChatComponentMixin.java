/*
 * Injects at the return of ChatComponent.addMessage and passes each message's content and
 * signature to CustomChatHistory.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.module.impl.customchat.CustomChatHistory;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Hands every message the vanilla chat accepts to the custom chat history, so lines arriving after
 * the one-time seed from vanilla history show up too.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V",
            at = @At("RETURN"))
    private void dorneno$recordMessage(Component content, MessageSignature signature, GuiMessageSource source,
                                       GuiMessageTag tag, CallbackInfo ci) {
        // Once SafeRuntime has disabled this mixin, messages are no longer forwarded to the custom
        // history. The vanilla chat keeps working either way, because the hook runs after
        // addMessage has done its work.
        if (SafeRuntime.isDisabled("mixin:ChatComponentMixin")) return;
        try {
            CustomChatHistory.get().onMessage(content, signature);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ChatComponentMixin", dorneno$error);
        }
    }
}
