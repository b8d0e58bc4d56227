/*
 * Stores and reads optional key or mouse triggers in a module config's extra settings, either one
 * per module under fixed keys or several named ones under the name plus BindKey and BindMouse. A
 * binding is an int code, where -1 means none, plus a mouse flag; mouse buttons are encoded as
 * -100 minus the button. isDown polls GLFW on the game window directly rather than going through
 * key mappings, and label and keyName turn a stored binding into display text.
 */
package dorneno.ddrx.client.module;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.config.ModuleConfig;

/**
 * Optional per-feature key trigger storage, kept in the module's extra settings.
 * Mouse buttons are stored as {@code -100 - button}.
 */
public final class ModuleKeyBind {
    public static final String KEY_CODE = "bindKey";
    public static final String IS_MOUSE = "bindMouse";

    private ModuleKeyBind() {}

    public static int keyCode(ModuleConfig cfg) { return cfg.extraInt(KEY_CODE, -1); }
    public static boolean isMouse(ModuleConfig cfg) { return cfg.extraBoolean(IS_MOUSE, false); }
    /**
     * A binding counts when either a key code other than -1 or the mouse flag is stored.
     */
    public static boolean isBound(ModuleConfig cfg) { return keyCode(cfg) != -1 || isMouse(cfg); }

    /**
     * Mouse buttons must be passed already encoded, e.g. button 1 is saved as code -101 with mouse
     * true.
     */
    public static void save(ModuleConfig cfg, int keyCode, boolean mouse) {
        cfg.setExtra(KEY_CODE, keyCode);
        cfg.setExtra(IS_MOUSE, mouse);
    }

    public static boolean isDown(ModuleConfig cfg) {
        if (!isBound(cfg)) return false;
        var mc = Minecraft.getInstance();
        long window = mc.getWindow().handle();
        if (isMouse(cfg)) {
            // Decodes the stored code: -101 gives -100 - (-101) = 1, GLFW's right button.
            int button = -100 - keyCode(cfg);
            return GLFW.glfwGetMouseButton(window, button) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(window, keyCode(cfg)) == GLFW.GLFW_PRESS;
    }

    /**
     * Named variant lets one config hold several bindings by prefixing the keys, e.g. name "zoom"
     * reads zoomBindKey and zoomBindMouse.
     */
    public static boolean isBound(ModuleConfig cfg, String name) {
        return cfg.extraInt(name + "BindKey", -1) != -1 || cfg.extraBoolean(name + "BindMouse", false);
    }

    public static void save(ModuleConfig cfg, String name, int keyCode, boolean mouse) {
        cfg.setExtra(name + "BindKey", keyCode);
        cfg.setExtra(name + "BindMouse", mouse);
    }

    public static boolean isDown(ModuleConfig cfg, String name) {
        if (!isBound(cfg, name)) return false;
        long window = Minecraft.getInstance().getWindow().handle();
        int code = cfg.extraInt(name + "BindKey", -1);
        if (cfg.extraBoolean(name + "BindMouse", false))
            return GLFW.glfwGetMouseButton(window, -100 - code) == GLFW.GLFW_PRESS;
        return GLFW.glfwGetKey(window, code) == GLFW.GLFW_PRESS;
    }

    /**
     * Unbound gives the translated unbound text; otherwise the key name in square brackets, e.g.
     * [RMB].
     */
    public static Component label(ModuleConfig cfg, String name) {
        if (!isBound(cfg, name)) return Component.translatable("dorneno.keybind.unbound");
        return Component.literal("["
                + keyName(cfg.extraInt(name + "BindKey", -1), cfg.extraBoolean(name + "BindMouse", false))
                + "]");
    }

    public static Component label(ModuleConfig cfg) {
        if (!isBound(cfg)) return Component.translatable("dorneno.keybind.unbound");
        return Component.literal("[" + keyName(keyCode(cfg), isMouse(cfg)) + "]");
    }

    /**
     * Mouse codes -100, -101 and -102 map to LMB, RMB and MMB, others to M plus the button number,
     * e.g. -104 gives M4.
     */
    public static String keyName(int keyCode, boolean mouse) {
        if (mouse) return switch (keyCode) {
            case -100 -> "LMB";
            case -101 -> "RMB";
            case -102 -> "MMB";
            default -> "M" + (-100 - keyCode);
        };
        // GLFW's layout-specific printable name is tried first; keys without one fall through to
        // the fixed names below.
        String glfw = GLFW.glfwGetKeyName(keyCode, 0);
        if (glfw != null && !glfw.isEmpty()) return glfw.toUpperCase();
        return switch (keyCode) {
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
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> "Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> "Ctrl";
            case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> "Alt";
            // Any other unnamed key shows its raw GLFW code.
            default -> "Key " + keyCode;
        };
    }
}
