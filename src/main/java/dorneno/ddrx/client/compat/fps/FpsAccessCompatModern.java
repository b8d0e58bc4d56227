/*
 * Reads the client frame rate through the MinecraftFpsAccessor mixin accessor.
 */
package dorneno.ddrx.client.compat.fps;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.client.mixin.MinecraftFpsAccessor;

public final class FpsAccessCompatModern implements FpsAccessCompat {
    private final Minecraft minecraft;

    /**
     * Fails fast with IllegalStateException when the client is not created yet or the accessor
     * cannot be called, so construction succeeds only where currentFps can work.
     */
    public FpsAccessCompatModern() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            throw new IllegalStateException("Minecraft client not initialized yet");
        }
        // Sanity check: accessor must be resolvable on this Minecraft version.
        try {
            // A throwaway call that forces the accessor to resolve now rather than on the first
            // frame.
            MinecraftFpsAccessor.dorneno$getFps();
        } catch (Throwable t) {
            throw new IllegalStateException("Minecraft.fps accessor not available on this game version", t);
        }
        this.minecraft = mc;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int currentFps() {
        return MinecraftFpsAccessor.dorneno$getFps();
    }
}
