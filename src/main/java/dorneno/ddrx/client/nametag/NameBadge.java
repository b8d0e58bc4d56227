package dorneno.ddrx.client.nametag;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.cloudclient.PresenceRosterIPC;

/**
 * The DorneNo prefix badge: a single glyph (U+E000) drawn with the
 * {@code dorneno:badge} font, so it can be embedded in any text.
 *
 * The local player always shows the mark; any other player shows it only if
 * its UUID is in the online roster (PresenceRosterIPC).
 */
public final class NameBadge {
    /** The single glyph codepoint string to embed in shaped text. */
    public static final String GLYPH = "\uE000";

    private NameBadge() {}

    /** The styled badge glyph component (no trailing space). */
    public static MutableComponent glyph() {
        return Component.literal(GLYPH).withStyle(NameBadge::badgeStyle);
    }

    /** Prepend the badge to a name, unless it already starts with the glyph. */
    public static Component prefix(Component name) {
        // A null name is treated as empty, so the result is never null and is just the badge.
        if (name == null) name = Component.empty();
        // The check is on plain text only, so a name whose text already begins with the glyph is
        // returned unchanged, whatever its style.
        if (alreadyPrefixed(name)) return name;
        return Component.empty().append(glyph()).append(name);
    }

    /** Online-tier visibility for a world entity. */
    public static boolean shouldShow(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        // The local player is matched by reference and shows the badge whether or not it is in the
        // roster.
        if (mc != null && entity == mc.player) return true;
        if (entity instanceof Player player) {
            return PresenceRosterIPC.isOnline(player.getUUID());
        }
        return false;
    }

    /** Online-tier visibility for a tab-list entry. */
    public static boolean shouldShow(PlayerInfo info) {
        // A null entry or profile never shows the badge, and isOnline is never reached with a
        // missing id.
        if (info == null || info.getProfile() == null) return false;
        if (isLocal(info)) return true;
        return PresenceRosterIPC.isOnline(info.getProfile().id());
    }

    public static boolean isLocal(PlayerInfo info) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || info == null || info.getProfile() == null) return false;
        // Local means the profile id equals the player's UUID; any missing piece of that chain
        // gives false.
        return mc.player.getUUID().equals(info.getProfile().id());
    }

    private static boolean alreadyPrefixed(Component name) {
        String plain = name.getString();
        return plain.startsWith(GLYPH);
    }

    private static Style badgeStyle(Style style) {
        // White glyph with a transparent shadow, in the badge font.
        style = style.withColor(0xFFFFFF);
        // A shadow color of 0 is fully transparent, so no shadow is drawn under the glyph.
        style = style.withShadowColor(0);
        return style.withFont(new FontDescription.Resource(DorneNo.id("badge")));
    }
}
