/*
 * Reports whether an Iris shader pack is in use by reaching Iris's public API through reflection,
 * with no compile-time link to it. The answer is cached and refreshed at most every half second.
 */
package dorneno.ddrx.client.compat;

import java.lang.reflect.Method;

public final class ShaderPackState {

    private static Object api;
    private static Method inUse;
    private static boolean probed;
    private static long nextCheck;
    private static boolean cached;

    private ShaderPackState() {}

    public static boolean active() {
        long now = System.nanoTime();
        if (now < nextCheck) {
            return cached;
        }
        // 500,000,000 ns is 0.5 s, and any call before then returns the cached value.
        nextCheck = now + 500_000_000L;
        // The API lookup runs only once, even when it finds nothing.
        if (!probed) {
            probed = true;
            if (RenderBackendProbe.hasIris()) {
                for (String name : new String[] {
                        "net.irisshaders.iris.api.v0.IrisApi",
                        "net.coderbot.iris.api.v0.IrisApi"
                }) {
                    try {
                        Class<?> type = Class.forName(name);
                        api = type.getMethod("getInstance").invoke(null);
                        inUse = type.getMethod("isShaderPackInUse");
                        break;
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                        // try the next API package
                    }
                }
            }
        }
        try {
            cached = api != null && Boolean.TRUE.equals(inUse.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Any failure clears api, so later checks return false without using reflection.
            api = null;
            cached = false;
        }
        return cached;
    }
}
