/*
 * Exposes fullscreen control on the client window object itself, which must implement this
 * interface.
 */
package dorneno.ddrx.client.compat.fullscreen;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

public interface FullscreenManager {
    static FullscreenManager get() {
        Window window = Minecraft.getInstance().getWindow();
        // Throws ClassCastException when the window does not implement this interface.
        return (FullscreenManager) window;
    }

    FullscreenMode mode();
    void setFullscreenMode(FullscreenMode mode);
    void setFullscreenMode(FullscreenMode mode, boolean force);
    void setFullscreenMode(FullscreenMode mode, boolean force, boolean immediate);
    void reassertBorderlessPlacement();
}
