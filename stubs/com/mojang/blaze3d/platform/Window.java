// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/**
 * No real window: a 1280x720 framebuffer at GUI scale 2 (640x360 GUI pixels). Fullscreen takes the monitor's
 * bounds in these fields only; the hidden GLFW window itself is not moved.
 */
public class Window {
    private int x;
    private int y;
    private int width = 1280;
    private int height = 720;
    private int windowedX;
    private int windowedY;
    private int windowedWidth = width;
    private int windowedHeight = height;
    private boolean fullscreen;
    private boolean actuallyFullscreen;
    private boolean onMonitor;
    /**
     * Fixed here; the game's Window sets its GUI scale from the options and the window size.
     */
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

    /** The fullscreen key: the mode changes at the next updateFullscreenIfChanged(). */
    public void toggleFullScreen() {
        fullscreen = !fullscreen;
    }

    public void updateFullscreenIfChanged() {
        if (fullscreen != actuallyFullscreen) {
            actuallyFullscreen = fullscreen;
            setMode();
        }
    }

    /** Fullscreen covers the best monitor's current mode (saving the windowed bounds once); windowed restores them. */
    private void setMode() {
        if (fullscreen) {
            if (!onMonitor) {
                windowedX = x;
                windowedY = y;
                windowedWidth = width;
                windowedHeight = height;
            }
            Monitor monitor = findBestMonitor();
            x = monitor.x();
            y = monitor.y();
            width = monitor.currentMode().getWidth();
            height = monitor.currentMode().getHeight();
        } else {
            x = windowedX;
            y = windowedY;
            width = windowedWidth;
            height = windowedHeight;
        }
        onMonitor = fullscreen;
        refreshFramebufferSize();
    }

    /** The framebuffer is the window size in the stand-in (no HiDPI scaling), so there is nothing to read back. */
    private void refreshFramebufferSize() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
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
