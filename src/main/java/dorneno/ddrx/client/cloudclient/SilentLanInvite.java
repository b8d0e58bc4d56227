/*
 * Opens the hosted integrated server to LAN without any screen and reports its port and world name
 * to the launcher, optionally inviting a friend once the launcher acknowledges. Both public entry
 * points go through ensureLanOpen. It runs its work on the client thread, publishes the world on a
 * free port in the player's current game mode or reuses an existing port, then calls
 * LauncherIPC.sendLanPortToLauncher with a callback.
 */
package dorneno.ddrx.client.cloudclient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;

import dorneno.ddrx.DorneNo;

public final class SilentLanInvite {
	private SilentLanInvite() {}

	public static boolean canInvite() {
		Minecraft client = Minecraft.getInstance();
		return client != null
						&& client.hasSingleplayerServer()
						&& client.isLocalServer()
						&& client.getSingleplayerServer() != null;
	}

	/** Open the hosted world to LAN, then send the LAN port to the launcher. */
	public static void inviteNow() {
		ensureLanOpen(null);
	}

	/**
	 * Open LAN, then invite {@code username} once the launcher has acknowledged the LAN port.
	 */
	public static void inviteFriend(String username) {
		// A null or whitespace-only name becomes empty; LAN still opens and the port is still
		// sent, but no invite follows.
		final String safe = username == null ? "" : username.trim();
		ensureLanOpen(
						() -> {
							if (!safe.isEmpty()) {
								FriendsLauncherIPC.inviteToWorldAsync(safe, null);
							}
						});
	}

	/**
	 * @param afterLanReady runs after the launcher acknowledges the LAN port (may be null)
	 */
	private static void ensureLanOpen(Runnable afterLanReady) {
		Minecraft client = Minecraft.getInstance();
		if (client == null) {
			return;
		}
		// The checks run inside the queued task, so they see the client's state when it actually
		// runs, not when the invite was requested.
		client.execute(() -> {
			if (!canInvite()) {
				DorneNo.LOGGER.warn("[DorneNo] Silent LAN invite ignored — not hosting an integrated server.");
				return;
			}

			IntegratedServer server = client.getSingleplayerServer();
			if (server == null) {
				return;
			}

			final int port;
			if (!server.isPublished()) {
				GameType gameType = resolveGameType(client);
				int chosenPort = HttpUtil.getAvailablePort();
				boolean ok = server.publishServer(
								MinecraftServer.MultiplayerScope.LAN,
								gameType,
								false,
								chosenPort);
				// When publishing fails, nothing is sent to the launcher and the callback never
				// runs.
				if (!ok) {
					DorneNo.LOGGER.warn("[DorneNo] Silent publishServer failed (port={})", chosenPort);
					return;
				}
				// The port is read back from the server after publishing rather than taken from
				// chosenPort.
				port = server.getPort();
				DorneNo.LOGGER.info("[DorneNo] Silently opened integrated server to LAN on port {}", port);
			} else {
				port = server.getPort();
				// An already-published server reporting a port of 0 or below aborts before the
				// launcher is contacted.
				if (port <= 0) {
					DorneNo.LOGGER.warn("[DorneNo] LAN already published but port is unavailable.");
					return;
				}
			}

			String worldName = resolveWorldName(server);
			DorneNo.LOGGER.info("[DorneNo] Waiting for launcher /lan ACK on port {}…", port);
			// For inviteNow the callback is null, so the acknowledgement only ends the wait.
			LauncherIPC.sendLanPortToLauncher(port, worldName, () -> {
				if (afterLanReady != null) {
					DorneNo.LOGGER.info("[DorneNo] Launcher ACK received — running invite callback.");
					afterLanReady.run();
				}
			});
		});
	}

	private static String resolveWorldName(IntegratedServer server) {
		try {
			String levelName = server.getWorldData().getLevelName();
			return levelName == null ? "" : levelName.trim();
		} catch (Throwable ignored) {
			return "";
		}
	}

	private static GameType resolveGameType(Minecraft client) {
		MultiPlayerGameMode gameMode = client.gameMode;
		if (gameMode != null) {
			GameType mode = gameMode.getPlayerMode();
			if (mode != null) {
				return mode;
			}
		}
		// Without a game mode controller or player mode, the world opens in survival.
		return GameType.SURVIVAL;
	}
}
