/*
 * Declares the mod's four in-game key mappings under one registered category, created when the
 * class loads. Their default keys are B, N, right shift and V. all returns them as an immutable
 * list in declaration order.
 */
package dorneno.ddrx.client.keybind;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.platform.ClientEvents;

public final class DorneNoKeybinds {
    /**
     * This must stay declared above the mappings: static initializers run in textual order, and
     * each mapping reads CATEGORY.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(DorneNo.id("dorneno"));

    public static final KeyMapping createWaypoint = ClientEvents.inGameKey(
            "key.dorneno.create_waypoint", GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping getDirection = ClientEvents.inGameKey(
            "key.dorneno.get_direction", GLFW.GLFW_KEY_N, CATEGORY);
    public static final KeyMapping openOverlay = ClientEvents.inGameKey(
            "key.dorneno.open_overlay", GLFW.GLFW_KEY_RIGHT_SHIFT, CATEGORY);
    public static final KeyMapping walkieTalkie = ClientEvents.inGameKey(
            "key.dorneno.walkie_talkie", GLFW.GLFW_KEY_V, CATEGORY);

    private DorneNoKeybinds() {
    }

    public static List<KeyMapping> all() {
        return List.of(createWaypoint, getDirection, openOverlay, walkieTalkie);
    }

    public static void repairLegacyDefaults(Minecraft mc) {
    }
}
