// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The player the client controls: starts standing on the flat surface at 0.5, 64, 0.5. */
public class LocalPlayer extends AbstractClientPlayer {
    public static final String NAME = "Player";

    public LocalPlayer(ClientLevel level) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8)),
                NAME));
        setPos(0.5, ClientLevel.SURFACE_Y + 1, 0.5);
        setOldPosAndRot();
        setOnGround(true);
    }

    /** The server puts the player back at the spawn with full health; the client then closes the death screen. */
    public void respawn() {
        // Vanilla only asks the server to respawn; this stub heals and moves the player itself.
        setHealth(getMaxHealth());
        setPos(0.5, ClientLevel.SURFACE_Y + 1, 0.5);
        setOldPosAndRot();
        Minecraft.getInstance().gui.setScreen(null);
    }
}
