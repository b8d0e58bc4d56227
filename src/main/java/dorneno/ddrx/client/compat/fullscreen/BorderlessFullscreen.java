package dorneno.ddrx.client.compat.fullscreen;

import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.util.Locale;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.system.windows.User32;

/**
 * LWJGL-based borderless fullscreen helper. This class is a stateless helper.
 */

public final class BorderlessFullscreen {

    private BorderlessFullscreen() {}

    /**
     * Enters borderless fullscreen on the given monitor.
     * <p>
     * Flow:
     * <ol>
     *   <li>Detach from the current monitor if the window is in exclusive fullscreen.</li>
     *   <li>Restore the window if it is maximized.</li>
     *   <li>Clear {@code DECORATED} + {@code AUTO_ICONIFY}.</li>
     *   <li>Wait for the window to report zero frame borders.</li>
     *   <li>Set target size + position, poll events and set them again.</li>
     * </ol>
     */

    public static void enable(Window window, Monitor monitor) {
        long handle = window.handle();
        // Defaults from the Monitor wrapper, replaced by live GLFW values whenever a native
        // monitor handle exists.
        int x = monitor.x();
        int y = monitor.y();
        long monitorHandle = monitor.monitor();

        int width;
        int height;
        if (monitorHandle != 0L) {
            int[] mx = new int[1];
            int[] my = new int[1];
            GLFW.glfwGetMonitorPos(monitorHandle, mx, my);
            x = mx[0];
            y = my[0];

            // The current video mode gives the real resolution; the wrapper's current mode is used
            // when GLFW has none.
            GLFWVidMode glfwMode = GLFW.glfwGetVideoMode(monitorHandle);
            if (glfwMode != null) {
                width = glfwMode.width();
                height = glfwMode.height();
            } else {
                VideoMode videoMode = monitor.currentMode();
                width = videoMode.getWidth();
                height = videoMode.getHeight();
            }
        } else {
            VideoMode videoMode = monitor.currentMode();
            width = videoMode.getWidth();
            height = videoMode.getHeight();
        }

        // While the window is in exclusive fullscreen, attribute changes would not apply, so it is
        // first detached to a windowed rectangle of the target size.
        if (GLFW.glfwGetWindowMonitor(handle) != 0L) {
            GLFW.glfwSetWindowMonitor(handle, 0L, x, y, width, height, -1);
            GLFW.glfwPollEvents();
        }

        // A maximized window would ignore the explicit size and position set below.
        if (GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_MAXIMIZED) == 1) {
            GLFW.glfwRestoreWindow(handle);
        }

        // AUTO_ICONIFY is cleared so the window does not minimize when focus is lost.
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, 0);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_AUTO_ICONIFY, 0);
        forceFrameChanged(handle);
        // Placement happens only after the frame is gone; otherwise the window size would still
        // count the borders.
        waitForUndecorated(handle);

        // Placed twice with a poll in between, because the window system can adjust bounds after
        // the first set.
        place(handle, x, y, width, height);

        // Apply the bounds again after one event-loop cycle.
        GLFW.glfwPollEvents();
        // This repeats the placement after that event cycle.
        place(handle, x, y, width, height);
    }

    /**
     * Re-applies size + position so the window covers the given monitor again.
     */

    public static void reassert(Window window, Monitor monitor) {
        // Same monitor-bounds lookup as enable, with no decoration changes.
        long handle = window.handle();
        long monitorHandle = monitor.monitor();
        int x = monitor.x();
        int y = monitor.y();
        int width;
        int height;
        if (monitorHandle != 0L) {
            int[] mx = new int[1];
            int[] my = new int[1];
            GLFW.glfwGetMonitorPos(monitorHandle, mx, my);
            x = mx[0];
            y = my[0];

            GLFWVidMode glfwMode = GLFW.glfwGetVideoMode(monitorHandle);
            if (glfwMode != null) {
                width = glfwMode.width();
                height = glfwMode.height();
            } else {
                VideoMode videoMode = monitor.currentMode();
                width = videoMode.getWidth();
                height = videoMode.getHeight();
            }
        } else {
            VideoMode videoMode = monitor.currentMode();
            width = videoMode.getWidth();
            height = videoMode.getHeight();
        }
        GLFW.glfwSetWindowSize(handle, width, height);
        GLFW.glfwSetWindowPos(handle, x, y);
    }

    /**
     * Despite the name, this restores DECORATED and AUTO_ICONIFY, reversing enable.
     */
    public static void disableDecorations(Window window) {
        long handle = window.handle();
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, 1);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_AUTO_ICONIFY, 1);
        forceFrameChanged(handle);
    }

    /**
     * Pushes both size and position to GLFW.
     */
    private static void place(long handle, int x, int y, int width, int height) {
        GLFW.glfwSetWindowSize(handle, width, height);
        GLFW.glfwSetWindowPos(handle, x, y);
    }

    // Polls up to 8 times until the window reports a zero-sized frame.
    private static void waitForUndecorated(long handle) {
        int[] left = new int[1];
        int[] top = new int[1];
        int[] right = new int[1];
        int[] bottom = new int[1];
        for (int i = 0; i < 8; i++) {
            GLFW.glfwPollEvents();
            GLFW.glfwGetWindowFrameSize(handle, left, top, right, bottom);
            // All four edges at zero means the title bar and borders are gone.
            if (left[0] == 0 && top[0] == 0 && right[0] == 0 && bottom[0] == 0) return;
            // Asks again for the frame to be recomputed before the next poll.
            forceFrameChanged(handle);
        }
    }

    /**
     * Windows-only native tweak: tells the OS to recompute the non-client frame via
     * {@code SetWindowPos(SWP_FRAMECHANGED)}. On other systems it only polls events.
     */
    private static void forceFrameChanged(long glfwHandle) {
        if (!isWindows()) {
            GLFW.glfwPollEvents();
            return;
        }
        try {
            long hWnd = GLFWNativeWin32.glfwGetWin32Window(glfwHandle);
            // Zero means there is no native window, so nothing is sent.
            if (hWnd == 0) return;

            final int SWP_NOSIZE = 0x0001;
            final int SWP_NOMOVE = 0x0002;
            final int SWP_NOZORDER = 0x0004;
            final int SWP_FRAMECHANGED = 0x0020;
            // Flags keep the size, position and Z-order and only force recalculation of the frame.
            int flags = SWP_NOZORDER | SWP_NOMOVE | SWP_NOSIZE | SWP_FRAMECHANGED;

            User32.SetWindowPos(null, hWnd, 0L, 0, 0, 0, 0, flags);
        } catch (Throwable ignored) {
            GLFW.glfwPollEvents();
        }
    }

    private static boolean isWindows() {
        String os = System.getProperty("os.name");
        // Locale.ROOT keeps the lowercase check independent of the user locale.
        return os != null && os.toLowerCase(Locale.ROOT).contains("win");
    }
}
