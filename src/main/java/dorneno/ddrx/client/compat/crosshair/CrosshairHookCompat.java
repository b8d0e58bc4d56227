package dorneno.ddrx.client.compat.crosshair;

/**
 * Pozwala DorneNo podmienić wbudowany crosshair Minecrafta własnym crosshairem HUD.
 */
public interface CrosshairHookCompat {
    /**
     * Reports whether the HUD hook is active; for the modern hook this stays false until install
     * has run once.
     */
    boolean isSupported();
    void install();
}
