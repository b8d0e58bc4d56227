// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** No real window: a fixed 1280x720 framebuffer at GUI scale 2 (640x360 GUI pixels). */
public class Window {
    private final int width = 1280;
    private final int height = 720;
    private final int guiScale = 2;
    private final long handle = createHiddenWindow(width, height);
    private final Monitor monitor = new Monitor(handle == 0L ? 0L : GLFW.glfwGetPrimaryMonitor());

    /**
     * The mod calls GLFW itself with handle(). When the LWJGL natives are on the classpath, a hidden window on
     * GLFW's null platform (no display, no GPU) lets those calls work; without them the handle is 0.
     */
    private static long createHiddenWindow(int width, int height) {
        try {
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
            if (!GLFW.glfwInit()) {
                return 0L;
            }
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            return GLFW.glfwCreateWindow(width, height, "DorneNo stand-in", 0L, 0L);
        } catch (LinkageError noNatives) {
            return 0L;
        }
    }

    public long handle() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }

    public int getRefreshRate() {
        return 60;
    }

    public Monitor findBestMonitor() {
        return monitor;
    }
}
