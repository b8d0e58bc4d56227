// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

/** In-game HUD state: chat, the action-bar message, the F1 hidden flag and a tick counter. */
public class Hud {
    private final ChatComponent chat = new ChatComponent();
    private boolean hidden;
    private int guiTicks;
    private Component overlayMessage;

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return Identifier.withDefaultNamespace("mob_effect/unknown");
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    /** Advances the tick counter (called by the game loop once per client tick). */
    public void tick() {
        guiTicks++;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void toggle() {
        hidden = !hidden;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
