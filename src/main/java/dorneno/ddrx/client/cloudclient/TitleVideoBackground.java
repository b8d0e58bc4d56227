package dorneno.ddrx.client.cloudclient;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.render.frosted.FrostedSurface;

public final class TitleVideoBackground {
	/** Hard cap for the first warmup (unknown cache) so login cannot stall forever. */
	private static final long READY_TIMEOUT_MS = 12_000L;

	/**
	 * Shorter cap when a previous session already proved this exact file decodes.
	 */
	private static final long KNOWN_READY_TIMEOUT_MS = 6_000L;

	private static TitleVideoPlayer player;
	/**
	 * Set once by shutdown and never cleared; after that every entry point does nothing or reports
	 * ready.
	 */
	private static boolean stopped;
	private static Path activePath;
	private static long waitStartedMs = -1L;
	/**
	 * Reset at the start of each draw and set only after a frame is drawn.
	 */
	private static boolean drawnThisPass;

	private TitleVideoBackground() {}

	/**
	 * Start the player as soon as the launcher video path is known.
	 * Safe to call every loading tick — the player is only recreated when the path changes or after a failure.
	 */
	public static void warmup() {
		if (stopped) {
			return;
		}
		Path video = CloudClientBridge.backgroundVideoPath();
		if (video == null) {
			close();
			return;
		}
		ensurePlayer(video);
	}

	/** Warm up the player and upload any pending decoded frame. */
	public static void pump() {
		warmup();
		if (player != null) {
			player.pumpUpload();
		}
	}

	/** Pause/resume decoding based on which screen is active or loading. */
	public static void tickPlaybackForScreen(Screen screen) {
		if (player == null) {
			return;
		}
		if (shouldShowOn(screen)) {
			player.setPaused(false);
		} else {
			player.setPaused(true);
		}
	}

	public static boolean shouldShowOn(Screen screen) {
		if (screen == null) {
			return false;
		}
		if (CloudClientBridge.backgroundVideoPath() == null) {
			return false;
		}
		if (screen instanceof TitleScreen) {
			return true;
		}
		if (isLoadingScreen(screen)) {
			return true;
		}
		// Once gameplay has loaded (real level), the world takes over.
		Minecraft mc = Minecraft.getInstance();
		if (mc != null && mc.level != null) {
			return false;
		}
		// Other menus follow the player's setting.
		return ConfigManager.get().cloudClientVideoOnMenus;
	}

	/** Loading/transition screens where the title video feels continuous from the splash. */
	private static final java.util.Set<String> LOADING_SCREENS = java.util.Set.of(
		"LevelLoadingScreen",
		"ReceivingLevelScreen",
		"GenericMessageScreen",
		"ProgressScreen",
		"ConnectScreen",
		"GenericWaitingScreen",
		"GenericDirtMessageScreen");

	/**
	 * The last path whose player failed, with the time of failure; ensurePlayer waits 30 s before
	 * retrying it.
	 */
	private static Path failedPath;
	private static long failedAtMs;

	public static boolean isLoadingScreen(Screen screen) {
		// Matches simple class names up the hierarchy, stopping before Screen, so subclasses of
		// the listed screens count and renamed classes do not.
		for (Class<?> c = screen.getClass(); c != null && c != Screen.class; c = c.getSuperclass()) {
			if (LOADING_SCREENS.contains(c.getSimpleName())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the background was drawn this render pass. */
	public static boolean wasDrawnThisPass() {
		return drawnThisPass;
	}

	/**
	 * True once the first title-video frame is ready (or video is off / unusable), or the wait has timed out.
	 */
	public static boolean isReadyForLoadingComplete() {
		// Returns true whenever waiting would be useless, so loading never blocks on a missing,
		// failed or stopped video.
		if (stopped) {
			return true;
		}
		Path video = CloudClientBridge.backgroundVideoPath();
		if (video == null) {
			close();
			return true;
		}
		String pathKey = pathKey(video);
		// Read before ensurePlayer so that a path just saved on this call does not shorten its own
		// wait.
		boolean known = isKnownReadyPath(pathKey);
		ensurePlayer(video);
		if (player == null) {
			return true;
		}
		// Decoding must run while the loading screen waits, even when the current screen would
		// pause it.
		player.setPaused(false);
		if (player.isFailed()) {
			return true;
		}
		player.pumpUpload();
		if (player.hasTexture()) {
			rememberReadyPath(pathKey);
			waitStartedMs = -1L;
			return true;
		}
		long now = System.currentTimeMillis();
		// ensurePlayer sets the start time for a new player; this covers a wait that began after
		// close or after a frame was ready.
		if (waitStartedMs < 0L) {
			waitStartedMs = now;
		}
		// A path that has been ready before waits at most 6 s, and a new one waits 12 s.
		long limit = known ? KNOWN_READY_TIMEOUT_MS : READY_TIMEOUT_MS;
		if (now - waitStartedMs >= limit) {
			DorneNo.LOGGER.warn("[DorneNo] Title video not ready after {} ms, allowing loading to finish", limit);
			return true;
		}
		return false;
	}

	public static boolean drawInsteadOfPanorama(Screen screen, GuiGraphicsExtractor gfx) {
		if (!shouldShowOn(screen)) {
			// Still called when hidden, so the player is paused.
			tickPlaybackForScreen(screen);
			return false;
		}
		tickPlaybackForScreen(screen);
		if (!draw(gfx, screen.width, screen.height)) {
			return false;
		}
		if (ConfigManager.get().titleBackgroundBlur) {
			FrostedSurface.videoBackdrop(gfx, screen.width, screen.height);
		}
		return true;
	}

	/** Draw the title video fullscreen. Returns false when it cannot be used. */
	public static boolean draw(GuiGraphicsExtractor gfx, int screenWidth, int screenHeight) {
		if (stopped) {
			return false;
		}
		drawnThisPass = false;
		Path video = CloudClientBridge.backgroundVideoPath();
		if (video == null) {
			close();
			return false;
		}
		try {
			ensurePlayer(video);
			if (player != null) {
				player.setPaused(false);
			}
			boolean drawn = player != null && player.extractRenderState(gfx, screenWidth, screenHeight);
			if (drawn) {
				rememberReadyPath(pathKey(video));
				drawnThisPass = true;
			}
			return drawn;
		} catch (Throwable t) {
			DorneNo.LOGGER.error("[DorneNo] Title video render failed, falling back to panorama", t);
			close();
			return false;
		}
	}

	public static void shutdown() {
		stopped = true;
		close();
	}

	public static void close() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
				DorneNo.LOGGER.warn("[DorneNo] Failed to close title video player", e);
			}
			player = null;
		}
		activePath = null;
		waitStartedMs = -1L;
		drawnThisPass = false;
	}

	private static void ensurePlayer(Path video) {
		// Reused only for the same path with a player that has not failed.
		if (player != null && Objects.equals(activePath, video) && !player.isFailed()) {
			return;
		}
		// The failure is noted before close clears activePath.
		if (player != null && player.isFailed()) {
			failedPath = activePath;
			failedAtMs = System.currentTimeMillis();
		}
		// Never retry an unusable/failed source in a tight loop.
		if (FfmpegNatives.failedPermanently()
			|| (Objects.equals(failedPath, video) && System.currentTimeMillis() - failedAtMs < 30_000L)) {
			if (player != null) {
				close();
			}
			return;
		}
		close();
		activePath = video;
		waitStartedMs = System.currentTimeMillis();
		player = new TitleVideoPlayer(video);
		DorneNo.LOGGER.info("[DorneNo] Title video warmup started: {}", video);
	}

	/**
	 * Absolute, normalized form, so saved and current paths compare equal however they were
	 * written.
	 */
	private static String pathKey(Path video) {
		return video.toAbsolutePath().normalize().toString();
	}

	private static boolean isKnownReadyPath(String pathKey) {
		String saved = ConfigManager.get().cloudClientReadyVideoPath;
		return saved != null && !saved.isBlank() && saved.equals(pathKey);
	}

	private static void rememberReadyPath(String pathKey) {
		if (pathKey == null || pathKey.isBlank()) {
			return;
		}
		DorneNoConfig config = ConfigManager.get();
		// Saves only on change, since this runs on every drawn frame.
		if (pathKey.equals(config.cloudClientReadyVideoPath)) {
			return;
		}
		config.cloudClientReadyVideoPath = pathKey;
		ConfigManager.save();
	}
}
