// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** There is no audio: playing a sound does nothing. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
