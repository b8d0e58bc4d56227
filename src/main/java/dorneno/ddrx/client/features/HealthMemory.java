package dorneno.ddrx.client.features;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Entity health memory.
 *
 * For a short window after joining a world, every other player's health is captured the
 * first time they are seen. Until that value changes, {@link #health} reports max health
 * instead of the captured one; once it changes, the real value is shown.
 */
public final class HealthMemory {
    /** Length of the capture window after a (re)connect. */
    private static final long WINDOW_NANOS = 5_000_000_000L;

    /** Players with the health they had when first seen in the window. */
    private static final Map<LivingEntity, Float> frozen = new WeakHashMap<>();
    /** Players already recorded in the current window; each is recorded only once. */
    private static final Map<LivingEntity, Boolean> known = new WeakHashMap<>();

    /** Connection and level seen on the previous tick; a new connection, or a level change
     *  that is not travel between two vanilla dimensions, restarts the window. */
    private static Object lastConnection;
    private static Level lastLevel;
    /** Window end, in System.nanoTime() units. */
    private static long windowEnd;

    private HealthMemory() {}

    /** Health to display: max health while the entity's health still equals the value captured
     *  at first sight, otherwise the current value. */
    public static float health(LivingEntity entity) {
        float now = entity.getHealth();
        Float stale = frozen.get(entity);
        if (stale == null) return now;
        // Health has changed since capture: stop masking it.
        if (Math.abs(now - stale) > 0.01f) {
            // Removing the entry ends masking for this entity until a new window captures it
            // again.
            frozen.remove(entity);
            return now;
        }
        return entity.getMaxHealth();
    }

    /** Whether the level is the overworld, the nether or the end. */
    private static boolean vanillaDimension(Level level) {
        ResourceKey<Level> key = level.dimension();
        return key.equals(Level.OVERWORLD) || key.equals(Level.NETHER) || key.equals(Level.END);
    }

    public static void tick(Minecraft mc) {
        Object connection = mc.getConnection();
        Level level = mc.level;
        // Without a world or connection all state is dropped, so the next join is seen as a new
        // connection and opens a fresh window.
        if (level == null || connection == null) {
            lastLevel = null;
            lastConnection = null;
            frozen.clear();
            known.clear();
            return;
        }
        // A new connection object restarts the window.
        if (connection != lastConnection) {
            startWindow();
        } else if (level != lastLevel && lastLevel != null) {
            // Within one connection, moving between two different vanilla dimensions is travel;
            // any other level change restarts the window.
            boolean transfer = level.dimension() != lastLevel.dimension()
                    && !level.dimension().equals(lastLevel.dimension())
                    && vanillaDimension(level) && vanillaDimension(lastLevel);
            if (!transfer) {
                startWindow();
            }
        }
        lastConnection = connection;
        lastLevel = level;

        // After the window closes no new players are captured, but entries already captured stay
        // masked until their health changes.
        if (System.nanoTime() >= windowEnd) return;
        // Record each other player's health the first time they are seen in the window.
        for (var entity : mc.level.entitiesForRendering()) {
            // The local player is never captured, and a player already known in this window is not
            // captured again.
            if (!(entity instanceof Player living) || living == mc.player || known.containsKey(living)) continue;
            known.put(living, true);
            frozen.put(living, living.getHealth());
        }
    }

    /** Clears the memory and opens a new capture window. */
    private static void startWindow() {
        frozen.clear();
        known.clear();
        windowEnd = System.nanoTime() + WINDOW_NANOS;
    }
}
