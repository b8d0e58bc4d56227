package dorneno.ddrx.client.compat.statuseffects;

/**
 * Installs the platform hook around Minecraft's <em>vanilla</em> status-effect
 * HUD overlay, so the vanilla icons are not drawn while DorneNo's effects
 * overlay is shown.
 *
 * <p>Every implementation exposes the same contract; the implementation is
 * selected via {@link StatusEffectsHookCompats}, so higher layers never branch
 * on the game version.
 */
public interface StatusEffectsHookCompat {

    /** Whether this implementation successfully installed its hook. */
    boolean isSupported();

    /** Installs the hook; calling it again does nothing. */
    void install();
}
