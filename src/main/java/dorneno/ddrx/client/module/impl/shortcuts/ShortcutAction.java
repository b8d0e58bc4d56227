/*
 * Lists the actions a user shortcut can trigger, each with a display label and a continuous flag.
 * The nine continuous constants set a movement or interaction key mapping down in execute and up
 * in release, so the action lasts while the shortcut key is held. The other seven make a one-shot
 * change in execute and keep the inherited empty release. fromName maps a stored constant name
 * back to its action.
 */
package dorneno.ddrx.client.module.impl.shortcuts;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;

public enum ShortcutAction {
    /**
     * For continuous actions, release must follow execute, or the key mapping stays held down.
     */
    SNEAK("Sneak", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyShift.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyShift.setDown(false);
        }
    },
    SPRINT("Sprint", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keySprint.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keySprint.setDown(false);
        }
    },
    FORWARD("Move forward", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyUp.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyUp.setDown(false);
        }
    },
    BACKWARD("Move backward", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyDown.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyDown.setDown(false);
        }
    },
    LEFT("Move left", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyLeft.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyLeft.setDown(false);
        }
    },
    RIGHT("Move right", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyRight.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyRight.setDown(false);
        }
    },
    JUMP("Jump", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyJump.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyJump.setDown(false);
        }
    },
    ATTACK("Attack / mine", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyAttack.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyAttack.setDown(false);
        }
    },
    USE("Use item", true) {
        @Override
        public void execute() {
            Minecraft.getInstance().options.keyUse.setDown(true);
        }
        @Override
        public void release() {
            Minecraft.getInstance().options.keyUse.setDown(false);
        }
    },
    /**
     * From here on the actions are one-shot and do not override release.
     */
    PERSPECTIVE("Change perspective", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            // Each press moves the camera to the next perspective in the cycle.
            mc.options.setCameraType(mc.options.getCameraType().cycle());
        }
    },
    INVENTORY("Open inventory", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            // Does nothing while there is no player.
            if (mc.player != null) mc.gui.setScreen(new InventoryScreen(mc.player));
        }
    },
    SWAP_HANDS("Swap hands", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            // This clicks the key the swap binding is bound to now, so a rebound key still works.
            KeyMapping.click(mc.options.keySwapOffhand.getKey());
        }
    },
    SCREENSHOT("Screenshot", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            // Like swap hands, this uses the player's screenshot binding.
            KeyMapping.click(mc.options.keyScreenshot.getKey());
        }
    },
    HIDE_HUD("Show / hide HUD", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            // Flips HUD visibility, so two presses restore the original state.
            mc.gui.hud.toggle();
        }
    },
    OVERLAY_EDITOR("Edit overlays", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new OverlayEditorScreen());
        }
    },
    MOD_BROWSER("Mod browser", false) {
        @Override
        public void execute() {
            Minecraft mc = Minecraft.getInstance();
            // The screen shown at the moment of the press is handed to the browser.
            mc.gui.setScreen(new ModBrowserScreen(mc.gui.screen()));
        }
    };

    /**
     * English text turned into a literal component by displayName.
     */
    private final String label;
    /**
     * True for the nine key-holding actions. It tells callers whether execute must be paired with
     * release.
     */
    private final boolean continuous;

    ShortcutAction(String label, boolean continuous) {
        this.label = label;
        this.continuous = continuous;
    }

    public Component displayName() { return Component.literal(label); }

    /** Whether this action holds-down the key while the keybind is pressed. */
    public boolean continuous() { return continuous; }

    /** Call when the shortcut key is pressed (initial press). */
    public void execute() {}

    /** Call when the shortcut key is released. */
    public void release() {}

    /**
     * Matches the exact constant name, case-sensitively. An unknown or null name falls back to
     * SNEAK instead of throwing as valueOf would.
     */
    public static ShortcutAction fromName(String name) {
        for (ShortcutAction a : values()) if (a.name().equals(name)) return a;
        return SNEAK;
    }
}
