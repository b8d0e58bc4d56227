/*
 * Describes one user shortcut as a Gson-mapped record: the bound key or mouse button, a mode
 * string and a ShortcutAction constant name. keyName turns the binding into display text.
 * isKeyDown and isPressedThisTick poll GLFW directly against the game window.
 */
package dorneno.ddrx.client.module.impl.shortcuts;

import com.google.gson.annotations.SerializedName;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class ShortcutEntry {
    @SerializedName("id")
    public String id;

    @SerializedName("label")
    public String label;

    /**
     * A GLFW key code, or for mouse bindings a negative code that encodes the button.
     */
    @SerializedName("key")
    public int keyCode;

    @SerializedName("mouse")
    public boolean isMouse;

    /**
     * Stored as a plain string with TOGGLE as the default; this class does not interpret it.
     */
    @SerializedName("mode")
    public String mode = "TOGGLE";

    /**
     * Holds a ShortcutAction constant name, SNEAK by default.
     */
    @SerializedName("action")
    public String action = ShortcutAction.SNEAK.name();

    public ShortcutEntry() {}

    public ShortcutEntry(String id, String label, int keyCode, boolean isMouse, String mode, String action) {
        this.id = id;
        this.label = label;
        this.keyCode = keyCode;
        this.isMouse = isMouse;
        this.mode = mode;
        this.action = action;
    }

    public String keyName() {
        if (isMouse) {
            // Mouse buttons are stored as -100 - buttonIndex
            return switch (keyCode) {
                case -100 -> "LMB";
                case -101 -> "RMB";
                case -102 -> "MMB";
                // Buttons beyond the first three show their index, e.g. -104 gives M4.
                default -> "M" + (-100 - keyCode);
            };
        }
        // glfwGetKeyName returns the layout's character for printable keys. Other keys use the
        // fixed table below, which ends with the raw code.
        String name = GLFW.glfwGetKeyName(keyCode, 0);
        if (name != null && !name.isEmpty()) return name.toUpperCase();
        return switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> "Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> "Ctrl";
            case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> "Alt";
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_F1 -> "F1";
            case GLFW.GLFW_KEY_F2 -> "F2";
            case GLFW.GLFW_KEY_F3 -> "F3";
            case GLFW.GLFW_KEY_F4 -> "F4";
            case GLFW.GLFW_KEY_F5 -> "F5";
            case GLFW.GLFW_KEY_F6 -> "F6";
            case GLFW.GLFW_KEY_F7 -> "F7";
            case GLFW.GLFW_KEY_F8 -> "F8";
            case GLFW.GLFW_KEY_F9 -> "F9";
            case GLFW.GLFW_KEY_F10 -> "F10";
            case GLFW.GLFW_KEY_F11 -> "F11";
            case GLFW.GLFW_KEY_F12 -> "F12";
            default -> "Key " + keyCode;
        };
    }

    public boolean isKeyDown() {
        Minecraft mc = Minecraft.getInstance();
        long win = mc.getWindow().handle();
        if (isMouse) {
            int btn = -100 - keyCode;
            // Only button indexes 0 to 7, GLFW's eight mouse buttons, are queried. Any other code
            // reports not pressed.
            return btn >= 0 && btn <= 7 && GLFW.glfwGetMouseButton(win, btn) == GLFW.GLFW_PRESS;
        }
        // Codes outside 32 (space) to 348 (GLFW_KEY_LAST) report not pressed without calling GLFW.
        return keyCode >= 32 && keyCode <= 348 && GLFW.glfwGetKey(win, keyCode) == GLFW.GLFW_PRESS;
    }

    /** Detect a new press this tick (edge-triggered). */
    public boolean isPressedThisTick(boolean wasDown) {
        // The caller must keep the previous down state between ticks. The result is true only on
        // the transition from up to down.
        return isKeyDown() && !wasDown;
    }
}
