// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

/**
 * One monitor at 0,0: GLFW's null-platform monitor and its video mode when there is one, else a 1280x720 one
 * with handle 0.
 */
public class Monitor {
    private final long handle;
    private final VideoMode mode = new VideoMode(1280, 720);

    public Monitor(long handle) {
        this.handle = handle;
    }

    public long monitor() {
        return handle;
    }

    /**
     * Always 0; the game reads GLFW's monitor position.
     */
    public int x() {
        return 0;
    }

    public int y() {
        return 0;
    }

    public VideoMode currentMode() {
        GLFWVidMode current = handle == 0L ? null : GLFW.glfwGetVideoMode(handle);
        return current == null ? mode : new VideoMode(current.width(), current.height());
    }
}
