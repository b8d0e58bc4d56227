package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A snapshot of a removed title button, holding what is needed to build its replacement.
 */
record Spec(Button source, Component message, boolean active, Button.OnPress onPress,
                    int x, int y, int w, int h, boolean iconOnly) {}
