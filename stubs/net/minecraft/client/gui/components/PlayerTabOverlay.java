// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/** The player list (tab list): one row per listed player, names sorted case-insensitively, top centre. */
public class PlayerTabOverlay {
    /**
     * The game sorts spectators last and by team before name; here only the name counts.
     */
    private static final Comparator<PlayerInfo> PLAYER_COMPARATOR =
            Comparator.comparing(info -> info.getProfile().name(), String::compareToIgnoreCase);

    private boolean visible;

    /** The name a row shows (the stand-in has no teams and no custom tab-list names). */
    public Component getNameForDisplay(PlayerInfo info) {
        return Component.literal(info.getProfile().name());
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private List<PlayerInfo> getPlayerInfos() {
        return Minecraft.getInstance().getConnection().getListedOnlinePlayers().stream().sorted(PLAYER_COMPARATOR).limit(80L).toList();
    }

    public void extractRenderState(GuiGraphicsExtractor gfx, int width, Scoreboard scoreboard, Objective objective) {
        int y = 10;
        for (PlayerInfo info : getPlayerInfos()) {
            Component name = getNameForDisplay(info);
            gfx.fill(width / 2 - 60, y, width / 2 + 60, y + 8, 0x20FFFFFF);
            gfx.text(Minecraft.getInstance().font, name, width / 2 - 59, y, 0xFFFFFFFF, true);
            y += 9;
        }
    }
}
