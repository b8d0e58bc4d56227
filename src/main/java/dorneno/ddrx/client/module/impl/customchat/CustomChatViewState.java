/*
 * Keeps one shared chat UI state. It tracks whether the history is open or playing its close
 * animation, the search text, and animated scroll, push and container sizes. updateFocus runs the
 * open/closed state machine and must be called every frame, because that call is also what ends
 * the closing phase. tick advances the AnimFloat values once per frame. Setters animate toward a
 * target or snap straight to it depending on UiMotion.uiMotionEnabled().
 */
package dorneno.ddrx.client.module.impl.customchat;

import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * Client chat UI state (open/closed, animations).
 */
public final class CustomChatViewState {
    /**
     * Animation lengths in nanoseconds (320 ms open, 280 ms close), measured from focusAnimNanos.
     */
    public static final long OPEN_ANIM_NANOS = 320_000_000L;
    public static final long CLOSE_ANIM_NANOS = 280_000_000L;

    /** Search row height + gap. */
    public static final int SEARCH_H = 18;
    public static final int SEARCH_GAP = 4;

    private static final CustomChatViewState INSTANCE = new CustomChatViewState();

    private boolean chatOpen;
    private boolean closing;
    private long focusAnimNanos;
    private String searchQuery = "";
    private final AnimFloat scrollPx = new AnimFloat(0f);
    /**
     * The clamped logical scroll offset that scrollPx animates toward. Values below 0.5 allow the
     * arrival push in noteMessageArrival.
     */
    private float scrollTargetPx;
    private final AnimFloat pushPx = new AnimFloat(0f);
    private final AnimFloat containerH = new AnimFloat(0f);
    private final AnimFloat containerW = new AnimFloat(0f);
    private int lastMessageCount;
    /**
     * Starts at Long.MIN_VALUE so the first reported send time always counts as changed.
     */
    private long lastNewestSentAt = Long.MIN_VALUE;

    private CustomChatViewState() {}

    public static CustomChatViewState get() {
        return INSTANCE;
    }

    /** Call every frame with the chat screen focus flag. */
    public void updateFocus(boolean focused) {
        long now = System.nanoTime();
        if (focused) {
            // Refocusing during the close animation restarts the open animation from now.
            if (!chatOpen || closing) {
                chatOpen = true;
                closing = false;
                focusAnimNanos = now;
                resetScrollVisual();
            }
        } else if (chatOpen) {
            chatOpen = false;
            closing = true;
            focusAnimNanos = now;
            searchQuery = "";
            resetScrollVisual();
        } else if (closing && now - focusAnimNanos >= CLOSE_ANIM_NANOS) {
            closing = false;
        }
    }

    public boolean isChatOpen() {
        return chatOpen;
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean showHistory() {
        return chatOpen || closing;
    }

    public long focusAnimNanos() {
        return focusAnimNanos;
    }

    public String searchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query == null ? "" : query;
    }

    public void setScrollTargetPx(float targetPx, float maxPx) {
        // Clamps to 0..maxPx, e.g. a target of 150 with a max of 100 gives 100. A negative maxPx
        // yields 0.
        this.scrollTargetPx = Math.max(0f, Math.min(maxPx, targetPx));
        if (UiMotion.uiMotionEnabled()) {
            scrollPx.setTarget(scrollTargetPx);
        } else {
            scrollPx.snap(scrollTargetPx);
        }
    }

    public void resetScrollVisual() {
        scrollTargetPx = 0f;
        scrollPx.snap(0f);
        pushPx.snap(0f);
    }

    public float scrollPx() {
        return scrollPx.get();
    }

    public float pushPx() {
        return pushPx.get();
    }

    public float containerH() {
        return containerH.get();
    }

    public void setContainerTargetH(float height) {
        float h = Math.max(0f, height);
        // Growing from a collapsed size below 1 px jumps straight to the new height instead of
        // animating up from zero.
        if (containerH.get() < 1f && h > 0f) {
            containerH.snap(h);
            return;
        }
        if (UiMotion.uiMotionEnabled()) {
            containerH.setTarget(h);
        } else {
            containerH.snap(h);
        }
    }

    public float containerW() {
        return containerW.get();
    }

    public void setContainerTargetW(float width) {
        float w = Math.max(0f, width);
        if (containerW.get() < 1f && w > 0f) {
            containerW.snap(w);
            return;
        }
        if (UiMotion.uiMotionEnabled()) {
            containerW.setTarget(w);
        } else {
            containerW.snap(w);
        }
    }

    public void noteMessageArrival(int messageCount, long newestSentAt, float newestRowHeight) {
        // Fires only when the count grew, the newest send time changed and the scroll target is
        // within half a pixel of 0. pushPx then jumps by the new row height (e.g. from 4 to 13 for
        // a 9 px row) and animates back to 0. The last count and time are recorded either way.
        if (messageCount > lastMessageCount
                && newestSentAt != lastNewestSentAt
                && scrollTargetPx < 0.5f
                && newestRowHeight > 0f) {
            float bump = pushPx.get() + newestRowHeight;
            pushPx.snap(bump);
            pushPx.setTarget(0f);
        }
        lastMessageCount = messageCount;
        lastNewestSentAt = newestSentAt;
    }

    public void tick() {
        UiMotion.beginFrame();
        float speed = UiMotion.SCROLL_SPEED;
        if (UiMotion.uiMotionEnabled()) {
            scrollPx.tick(speed);
            // The push eases back 15% faster than scrolling.
            pushPx.tick(speed * 1.15f);
            containerH.tick(UiMotion.OVERLAY_SIZE_SPEED);
            containerW.tick(UiMotion.OVERLAY_SIZE_SPEED);
        } else {
            if (!scrollPx.isSettled()) {
                scrollPx.snap(scrollTargetPx);
            }
            if (!pushPx.isSettled()) {
                pushPx.snap(0f);
            }
            if (!containerH.isSettled()) {
                containerH.snap(containerH.get());
            }
            if (!containerW.isSettled()) {
                containerW.snap(containerW.get());
            }
        }
    }

    /** 0 = hidden, 1 = fully shown history. */
    public float historyRevealProgress(boolean animate) {
        if (!animate) {
            return closing ? 0f : 1f;
        }
        // t is the elapsed time over the active duration, clamped to 0..1 and eased. For example,
        // 160 ms into opening gives t 0.5 and progress 0.875, and 140 ms into closing gives 1 −
        // 0.875 = 0.125.
        long age = System.nanoTime() - focusAnimNanos;
        long duration = closing ? CLOSE_ANIM_NANOS : OPEN_ANIM_NANOS;
        float t;
        if (age >= duration) {
            t = 1f;
        } else if (age <= 0L) {
            t = 0f;
        } else {
            t = (float) age / duration;
        }
        float eased = easeOutCubic(t);
        return closing ? 1f - eased : eased;
    }

    private static float easeOutCubic(float t) {
        // t is clamped before easing, so the result stays within 0..1.
        float u = 1f - Math.max(0f, Math.min(1f, t));
        return 1f - u * u * u;
    }
}
