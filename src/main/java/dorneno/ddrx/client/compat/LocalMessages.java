package dorneno.ddrx.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Messages shown to the local player only; call on the client thread. */
public final class LocalMessages {
    private LocalMessages() {}

    /** {@code overlay} shows the message above the hotbar, otherwise it becomes a chat line. */
    public static void show(Component message, boolean overlay) {
        Minecraft mc = Minecraft.getInstance();
        // Before the game or its GUI exists, the message is dropped, not queued.
        if (mc == null || mc.gui == null) {
            return;
        }
        if (overlay) {
            mc.gui.hud.setOverlayMessage(message, false);
        } else {
            mc.gui.hud.getChat().addClientSystemMessage(message);
        }
    }
}
