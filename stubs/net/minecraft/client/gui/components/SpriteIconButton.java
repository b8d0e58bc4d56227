// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A button drawn as an icon; its message is the tooltip-style label. */
public class SpriteIconButton extends Button {
    public SpriteIconButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }
}
