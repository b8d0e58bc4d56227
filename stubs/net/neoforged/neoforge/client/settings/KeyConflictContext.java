// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    IN_GAME;

    /** IN_GAME keys are active only while no screen is open. */
    public boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.screen == null;
    }
}
