// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

/** The world clocks (ClientLevel.clockManager()); the stand-in has only the overworld clock: the level's game time. */
public class ClientClockManager {
    public long getTotalTicks() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.level != null ? mc.level.getGameTime() : 0L;
    }
}
