// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.withDefaultNamespace("ui.button.click"));
    public static final SoundEvent NOTE_BLOCK_PLING = new SoundEvent(Identifier.withDefaultNamespace("block.note_block.pling"));

    private SoundEvents() {
    }
}
