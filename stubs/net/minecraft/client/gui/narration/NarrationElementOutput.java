// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.narration;

/** Narration is not spoken in the stand-in; widgets write into this and it is dropped. */
public interface NarrationElementOutput {
}
