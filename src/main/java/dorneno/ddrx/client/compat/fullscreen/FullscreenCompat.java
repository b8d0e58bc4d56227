package dorneno.ddrx.client.compat.fullscreen;

/**
 * Per-version support check for advanced fullscreen modes.
 */
public interface FullscreenCompat {
    /**
     * True only when the game window implements FullscreenManager.
     */
    boolean isSupported();
}
