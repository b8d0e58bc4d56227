// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

/** There is no system clipboard: copied text is dropped. */
public class KeyboardHandler {
    public void setClipboard(String text) {
    }
}
