// Stand-in host (not a Minecraft class): the keys and mouse buttons the player holds down.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What GLFW reports for the stand-in window, which has no real keyboard or mouse (GLFW's null platform):
 * the stand-in's Java agent makes {@code GLFW.glfwGetKey} and {@code GLFW.glfwGetMouseButton} answer from here.
 * The start holds keys for `keypress`; tests may hold and let go directly.
 */
public final class StandInKeyboard {
    private static final Set<Integer> KEYS = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> BUTTONS = ConcurrentHashMap.newKeySet();

    private StandInKeyboard() {}

    public static void holdKey(int key) {
        KEYS.add(key);
    }

    public static void releaseKey(int key) {
        KEYS.remove(key);
    }

    public static void holdButton(int button) {
        BUTTONS.add(button);
    }

    public static void releaseButton(int button) {
        BUTTONS.remove(button);
    }

    public static void releaseAll() {
        KEYS.clear();
        BUTTONS.clear();
    }

    /** GLFW_PRESS (1) or GLFW_RELEASE (0), as glfwGetKey(window, key). */
    public static int glfwGetKey(long window, int key) {
        return KEYS.contains(key) ? 1 : 0;
    }

    /** GLFW_PRESS (1) or GLFW_RELEASE (0), as glfwGetMouseButton(window, button). */
    public static int glfwGetMouseButton(long window, int button) {
        return BUTTONS.contains(button) ? 1 : 0;
    }
}
