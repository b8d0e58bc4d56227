package dorneno.ddrx.client.safety;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;

/**
 * Localized crash firewall. A feature's Throwable never reaches the game
 * (VirtualMachineErrors excepted): the first failure logs in full, later ones
 * only at debug level, and after {@link #TRIP_COUNT} failures within the
 * breaker window that feature switches off until the next reset.
 * LinkageErrors trip immediately: the class will not heal.
 *
 * Granularity is per-feature, never per-frame — a hot loop must fail once.
 */
public final class SafeRuntime {
    /**
     * With WINDOW_MS, three failures within 10 seconds trip the breaker; fewer spread wider apart
     * never do.
     */
    private static final int TRIP_COUNT = 3;
    /** Breaker window: a failure older than this starts the count over. */
    private static final long WINDOW_MS = 10_000L;

    /**
     * Concurrent map so threads can look up or create breakers together; each Breaker locks its
     * own state.
     */
    private static final Map<String, Breaker> BREAKERS = new ConcurrentHashMap<>();

    private SafeRuntime() {}

    /** Run one feature body. Only VirtualMachineErrors escape; may disable the feature. */
    public static void run(String feature, Runnable body) {
        Breaker breaker = breaker(feature);
        // A tripped feature is skipped cheaply, without entering try or logging again.
        if (breaker.tripped) return;
        try {
            body.run();
        } catch (VirtualMachineError fatal) {
            throw fatal; // OOM/StackOverflow are the whole game's problem, not ours.
        } catch (Throwable t) {
            breaker.fail(t);
        }
    }

    /** Like {@link #run} but returns a fallback when tripped or on failure. */
    public static <T> T call(String feature, Supplier<T> body, T fallback) {
        Breaker breaker = breaker(feature);
        if (breaker.tripped) return fallback;
        try {
            return body.get();
        } catch (VirtualMachineError fatal) {
            throw fatal;
        } catch (Throwable t) {
            breaker.fail(t);
            return fallback;
        }
    }

    /** Report a failure the caller already caught (hot paths keep their own try). */
    public static void report(String feature, Throwable t) {
        // Same rule as run(): VM errors are rethrown even when the caller caught them itself.
        if (t instanceof VirtualMachineError fatal) throw fatal;
        breaker(feature).fail(t);
    }

    public static boolean isDisabled(String feature) {
        Breaker breaker = BREAKERS.get(feature);
        return breaker != null && breaker.tripped;
    }

    public static String reason(String feature) {
        Breaker breaker = BREAKERS.get(feature);
        return breaker != null && breaker.tripped ? breaker.reason : null;
    }

    /** Tripped features with their breaker reasons. */
    public static Map<String, String> disabledFeatures() {
        // Snapshot copy; the order follows the iteration of the concurrent map, which is not
        // guaranteed.
        Map<String, String> out = new LinkedHashMap<>();
        BREAKERS.forEach((name, b) -> {
            if (b.tripped) out.put(name, b.reason);
        });
        return out;
    }

    /** Re-enables every feature and clears all breaker state. */
    public static void resetAll() {
        BREAKERS.values().forEach(b -> {
            if (b.tripped) {
                // Noted before reset() clears tripped, so only features that were actually off are
                // reported.
                DiagnosticsLog.note("Re-enabling '" + b.name + "' after resource reload");
            }
            b.reset();
        });
    }

    private static Breaker breaker(String feature) {
        // Creates one breaker per name on first use; the same string always maps to the same
        // breaker.
        return BREAKERS.computeIfAbsent(feature, Breaker::new);
    }

    private static final class Breaker {
        final String name;
        /**
         * Volatile so the unsynchronized checks in run/call/isDisabled see a trip at once.
         */
        volatile boolean tripped;
        volatile String reason;
        int failures;
        long windowStart;
        boolean stackLogged;

        Breaker(String name) {
            this.name = name;
        }

        synchronized void fail(Throwable t) {
            long now = System.currentTimeMillis();
            // Example: failures at 0s and 5s, then one at 16s; 16s minus 0s is over 10s, so the
            // count restarts at 1.
            if (now - windowStart > WINDOW_MS) {
                windowStart = now;
                failures = 0;
            }
            failures++;
            if (!stackLogged) {
                // Full trace once: the log proves the firewall caught it.
                stackLogged = true;
                DorneNo.LOGGER.warn("[DorneNo] Feature '{}' failed", name, t);
            } else {
                // Subsequent failures only get a short debug line.
                DorneNo.LOGGER.debug("[DorneNo] Feature '{}' failed again: {}", name, t.toString());
            }
            // A LinkageError trips on its first occurrence whatever the count is.
            if (t instanceof LinkageError || failures >= TRIP_COUNT) {
                tripped = true;
                reason = t.getClass().getSimpleName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
                DiagnosticsLog.note("Disabled '" + name + "' (" + reason + ")");
                DorneNo.LOGGER.error("[DorneNo] Disabled feature '{}' to keep the game running: {}",
                        name, reason);
            }
        }

        synchronized void reset() {
            tripped = false;
            reason = null;
            failures = 0;
            windowStart = 0L;
            // Clearing stackLogged means the first failure after a reset logs a full trace again.
            stackLogged = false;
        }
    }
}
