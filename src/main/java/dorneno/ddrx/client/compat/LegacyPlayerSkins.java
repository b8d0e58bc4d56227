/*
 * Looks up player skins for client display. findOnline scans the current connection's online list
 * by case-insensitive name. resolve starts at most one asynchronous profile-and-skin lookup per
 * cache key and never waits for it, so callers get the fallback until that lookup has finished.
 */
package dorneno.ddrx.client.compat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.mojang.authlib.properties.PropertyMap;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

public final class LegacyPlayerSkins {
	/**
	 * Holds pending or finished lookups keyed by UUID string or lower-cased name, at most 256
	 * entries, each dropped after ten minutes unused; a lookup that ended empty stays cached until
	 * evicted.
	 */
	private static final Cache<String, CompletableFuture<Optional<PlayerSkin>>> SKINS = CacheBuilder.newBuilder()
			.maximumSize(256)
			.expireAfterAccess(10, TimeUnit.MINUTES)
			.build();

	private LegacyPlayerSkins() {
	}

	public static PlayerInfo findOnline(String name) {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		if (connection == null)
			return null;
		for (PlayerInfo info : connection.getOnlinePlayers())
			if (info.getProfile().getName().equalsIgnoreCase(name))
				return info;
		return null;
	}

	public static PlayerSkin resolve(String name, UUID uuid, PlayerSkin fallback) {
		if (uuid == null && (name == null || name.isBlank()))
			return fallback;
		// A UUID takes priority as the key, so "Steve" and "steve" share one entry only when no
		// UUID is given.
		String key = uuid == null ? name.toLowerCase(Locale.ROOT) : uuid.toString();
		try {
			CompletableFuture<Optional<PlayerSkin>> future = SKINS.get(key, () -> {
				ResolvableProfile profile = new ResolvableProfile(
						Optional.ofNullable(name).filter(n -> !n.isBlank()),
						Optional.ofNullable(uuid),
						new PropertyMap());
				return profile.resolve()
						.thenCompose(p -> Minecraft.getInstance().getSkinManager().getOrLoad(p.gameProfile()))
						.exceptionally(error -> Optional.empty());
			});
			// getNow does not block: while loading, or after an empty result, the fallback is
			// returned and the skin shows on a later call.
			return future.getNow(Optional.empty()).orElse(fallback);
		} catch (Exception error) {
			return fallback;
		}
	}
}
