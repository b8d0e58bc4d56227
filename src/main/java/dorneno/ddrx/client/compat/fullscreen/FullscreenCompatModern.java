/*
 * Reports borderless fullscreen as available only when the client window implements
 * FullscreenManager.
 */
package dorneno.ddrx.client.compat.fullscreen;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

public final class FullscreenCompatModern implements FullscreenCompat {
    @Override
    public boolean isSupported() {
        Window window = Minecraft.getInstance().getWindow();
        return window != null && window instanceof FullscreenManager;
    }
}
