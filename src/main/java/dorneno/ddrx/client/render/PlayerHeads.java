/*
 * Resolves a player's skin from progressively weaker sources and draws the face with it. The
 * sources are a name match in the current connection's player list, then the local player, then
 * the client skin cache keyed by a profile built from the UUID or name, and finally a default skin
 * derived from the same inputs. prefetch asks the cache for that profile ahead of drawing, and
 * parseUuid turns stored text into the UUID these calls accept.
 */
package dorneno.ddrx.client.render;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

/** Draws player heads through vanilla's face extractor, resolving skins by name or UUID. */
public final class PlayerHeads {
    private PlayerHeads() {}

    public static void draw(GuiGraphicsExtractor gfx, String username, int x, int y, int size) {
        draw(gfx, username, null, x, y, size, 0xFFFFFFFF);
    }

    public static void draw(GuiGraphicsExtractor gfx, String username, int x, int y, int size, int argb) {
        draw(gfx, username, null, x, y, size, argb);
    }

    public static void draw(GuiGraphicsExtractor gfx, String username, UUID uuid, int x, int y, int size) {
        draw(gfx, username, uuid, x, y, size, 0xFFFFFFFF);
    }

    public static void draw(GuiGraphicsExtractor gfx, String username, UUID uuid,
                            int x, int y, int size, int argb) {
        // Faces smaller than 4 pixels are skipped. If the argb overload throws, the plain overload
        // is tried, and a second failure drops the head.
        if (size < 4) return;
        PlayerSkin skin = resolve(username, uuid);
        try {
            PlayerFaceExtractor.extractRenderState(gfx, skin, x, y, size, argb);
        } catch (Throwable ignored) {
            try {
                PlayerFaceExtractor.extractRenderState(gfx, skin, x, y, size);
            } catch (Throwable ignoredAgain) {
                // Skip the head rather than break the surrounding UI.
            }
        }
    }

    public static PlayerSkin resolve(String username) {
        return resolve(username, null);
    }

    public static PlayerSkin resolve(String username, UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return DefaultPlayerSkin.getDefaultSkin();
        // A null name becomes empty and surrounding spaces are dropped, so a padded name still
        // matches; an empty name skips both name lookups.
        String name = username == null ? "" : username.trim();
        if (!name.isEmpty() && mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfoIgnoreCase(name);
            if (info != null) return info.getSkin();
        }
        // This check is reached when the player list has no match or there is no connection, and
        // it compares the local player's name case-insensitively.
        if (!name.isEmpty() && mc.player != null
                && mc.player.getGameProfile().name().equalsIgnoreCase(name)) {
            return mc.player.getSkin();
        }
        try {
            ResolvableProfile profile = createProfile(name, uuid);
            if (profile == null) return defaultFor(name, uuid);
            PlayerSkinRenderCache.RenderInfo info = mc.playerSkinRenderCache().getOrDefault(profile);
            // A missing cache entry, a null skin or any throw all fall through to the derived
            // default below.
            if (info != null && info.playerSkin() != null) return info.playerSkin();
        } catch (Throwable ignored) {
            // Keep rendering with Minecraft's stable default skin when profile lookup is unavailable.
        }
        return defaultFor(name, uuid);
    }

    public static void prefetch(String username) {
        prefetch(username, null);
    }

    public static void prefetch(String username, UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        String name = username == null ? "" : username.trim();
        try {
            ResolvableProfile profile = createProfile(name, uuid);
            // The cache is asked for the profile so a later resolve can find it there; the result
            // itself is ignored.
            if (profile != null) mc.playerSkinRenderCache().lookup(profile);
        } catch (Throwable ignored) {
            // Prefetch is an optimisation; rendering already has a stable default fallback.
        }
    }

    public static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            // The dashed form is accepted directly. Otherwise every dash is stripped and, if 32
            // characters remain, dashes are reinserted in the 8-4-4-4-12 layout, so a compact
            // string parses too; anything else, including non-hex text, gives null.
            return UUID.fromString(raw.trim());
        } catch (IllegalArgumentException ignored) {
            String compact = raw.trim().replace("-", "");
            if (compact.length() != 32) return null;
            try {
                return UUID.fromString(
                        compact.substring(0, 8) + "-" +
                                compact.substring(8, 12) + "-" +
                                compact.substring(12, 16) + "-" +
                                compact.substring(16, 20) + "-" +
                                compact.substring(20));
            } catch (IllegalArgumentException ignored2) {
                return null;
            }
        }
    }

    // Prefer the UUID; fall back to the name when no UUID is known.
    private static ResolvableProfile createProfile(String name, UUID uuid) {
        if (uuid != null) return ResolvableProfile.createUnresolved(uuid);
        if (name == null || name.isBlank()) return null;
        return ResolvableProfile.createUnresolved(name);
    }

    private static PlayerSkin defaultFor(String name, UUID uuid) {
        // A known UUID picks its default skin directly, while a name is hashed with a fixed prefix
        // into a UUID, so the same name always maps to the same default skin; blank names get the
        // single default.
        if (uuid != null) return DefaultPlayerSkin.get(uuid);
        if (name == null || name.isBlank()) return DefaultPlayerSkin.getDefaultSkin();
        return DefaultPlayerSkin.get(UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + name).getBytes()));
    }
}
