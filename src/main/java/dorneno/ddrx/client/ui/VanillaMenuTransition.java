package dorneno.ddrx.client.ui;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.screens.Screen;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.ui.animation.ScreenTransition;

/**
 * Enter/exit animation state for vanilla screens: enter progress, exit
 * reversal and the pending close, kept in a weak-keyed side map per screen.
 */
public final class VanillaMenuTransition {
    /**
     * Weak keys let closed screens be collected; the synchronized wrapper guards against access
     * from several threads.
     */
    private static final Map<Screen, VanillaMenuTransition> BY_SCREEN =
            Collections.synchronizedMap(new WeakHashMap<>());

    public float enterProgress;
    public boolean closing;
    public boolean dismissed;
    public Runnable pendingClose;
    private boolean opened;

    public static VanillaMenuTransition of(Screen screen) {
        return BY_SCREEN.computeIfAbsent(screen, key -> new VanillaMenuTransition());
    }

    /**
     * Call from {@code Screen.init()}: a rebuild while open must not replay
     * the enter animation.
     */
    public void onInit() {
        boolean skip = DorneNoScreen.consumeSkipNextEnterAnimation()
                || !ConfigManager.get().uiAnimationsEnabled;
        // A re-init while already open and not closing is a resize or rebuild, so enter progress
        // is kept.
        boolean rebuild = opened && !dismissed && !closing;
        opened = true;
        if (!rebuild) {
            enterProgress = skip ? 1f : 0f;
        }
        closing = false;
        dismissed = false;
        pendingClose = null;
    }

    /** Plays the exit animation and runs {@code action} when it ends; immediate when animations are off. */
    public void closeWithAnimation(Runnable action) {
        // A second close request during an exit, or after dismissal, is ignored so the action runs
        // at most once.
        if (action == null || closing || dismissed) {
            return;
        }
        // Calls on a screen that has not started entering close at once.
        if (enterProgress <= 0.001f || !ConfigManager.get().uiAnimationsEnabled) {
            action.run();
            return;
        }
        closing = true;
        pendingClose = action;
    }

    /**
     * Advances the animation; returns true when the caller should skip the
     * original body this frame. When the exit finishes it runs the pending
     * close via {@link VanillaMenuRenderer}.
     */
    public boolean tickRender() {
        if (dismissed) {
            return true;
        }
        if (closing) {
            enterProgress = ScreenTransition.tickExit(enterProgress);
        } else {
            enterProgress = ScreenTransition.tickEnter(enterProgress);
        }
        if (closing && enterProgress <= 0.001f) {
            dismissed = true;
            closing = true;
            // The pending close is cleared before it runs so it cannot run twice.
            Runnable done = pendingClose;
            pendingClose = null;
            VanillaMenuRenderer.finishDismiss(done);
            return true;
        }
        return !ScreenTransition.shouldDrawContent(enterProgress, closing);
    }
}
