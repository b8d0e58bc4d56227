/*
 * Keeps a smoothed chunk radius, displayed, that glides toward an integer target held between
 * floor and ceiling, and while active uses it to shorten the fog distance and to drop render
 * sections lying farther out. syncBounds sets the bounds and setTarget picks the target. forFog
 * and filterSections each call advance, so the glide moves only when one of them runs. All state
 * is static and shared by every caller, and either GpuReloadGate check returning true halts both
 * the glide and the trimming.
 */
package dorneno.ddrx.client.module.impl.adaptivechunks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.SectionPos;

import dorneno.ddrx.client.render.GpuReloadGate;

public final class AdaptiveViewDistance {
    private static final float LERP_CHUNKS_PER_SECOND = 0.85F;
    private static volatile boolean active;
    private static volatile float displayed = 12.0F;
    private static volatile int target = 12;
    private static volatile int ceiling = 12;
    private static volatile int floor = 4;
    /**
     * Time of the last advance call; zero means the next call only records the time.
     */
    private static long lastNano;

    private AdaptiveViewDistance() {
    }

    public static void setActive(boolean value) {
        if (!value) {
            active = false;
            // Cleared so that after reactivation the first advance measures no stale gap.
            lastNano = 0L;
            return;
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Example: minChunks 3, maxChunks 16 and vanillaChunks 10 give floor 3 and ceiling 10, and the
     * ceiling is never below the floor. While inactive, displayed snaps to the vanilla distance so
     * the glide starts from there once activated.
     */
    public static void syncBounds(int minChunks, int maxChunks, int vanillaChunks) {
        floor = Math.max(2, minChunks);
        ceiling = Math.max(floor, Math.min(maxChunks, Math.max(2, vanillaChunks)));
        if (target < floor) {
            target = floor;
        }
        if (target > ceiling) {
            target = ceiling;
        }
        if (!active) {
            displayed = Math.max(2, vanillaChunks);
            target = Math.min(ceiling, Math.max(floor, vanillaChunks));
        }
    }

    public static void captureLoadedDistance(int vanillaChunks) {
        displayed = Math.max(2, vanillaChunks);
    }

    public static boolean setTarget(int chunks) {
        int clamped = clampTarget(chunks);
        if (clamped == target) {
            return false;
        }
        target = clamped;
        return true;
    }

    public static int target() {
        return target;
    }

    public static int ceiling() {
        return ceiling;
    }

    public static int floor() {
        return floor;
    }

    public static float displayed() {
        return displayed;
    }

    public static boolean settling() {
        return Math.abs(displayed - target) > 0.08F;
    }

    public static int forFog(int vanillaChunks) {
        if (!active || GpuReloadGate.inQuietPeriod() || GpuReloadGate.skipWorldPass()) {
            return vanillaChunks;
        }
        advance();
        // Example: displayed 7.6 rounds to 8, so with vanilla 12 the fog uses 8; the result never
        // exceeds vanilla and never drops below 2.
        int soft = Math.max(2, Math.round(displayed));
        return Math.min(vanillaChunks, soft);
    }

    public static void filterSections(List<?> visible, List<?> nearby) {
        if (!active || GpuReloadGate.inQuietPeriod() || GpuReloadGate.skipWorldPass()) {
            return;
        }
        advance();
        filter(visible);
        filter(nearby);
    }

    private static void filter(List<?> sections) {
        if (sections == null || sections.isEmpty()) {
            return;
        }
        sections.removeIf(AdaptiveViewDistance::isFarSection);
    }

    private static boolean isFarSection(Object section) {
        if (section instanceof SectionRenderDispatcher.RenderSection renderSection) {
            return isSectionBeyond(renderSection.getSectionNode());
        }
        return false;
    }

    /**
     * Distance is the larger of the X and Z section offsets from the player, with height ignored.
     * With displayed at 8.4, a section 9 away is dropped and one 8 away is kept. When there is no
     * player, nothing is dropped.
     */
    private static boolean isSectionBeyond(long sectionNode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        int camX = SectionPos.blockToSectionCoord(mc.player.getX());
        int camZ = SectionPos.blockToSectionCoord(mc.player.getZ());
        int dx = Math.abs(SectionPos.x(sectionNode) - camX);
        int dz = Math.abs(SectionPos.z(sectionNode) - camZ);
        return (float) Math.max(dx, dz) > displayed + 0.01F;
    }

    // Moves the displayed distance toward the target at a fixed rate; long frame gaps are skipped.
    private static void advance() {
        long now = System.nanoTime();
        long prev = lastNano;
        lastNano = now;
        if (prev == 0L) {
            return;
        }
        float dt = (float) (now - prev) / 1.0E9F;
        if (dt <= 0.0F || dt > 0.25F) {
            return;
        }
        // At 0.85 chunks per second a 16 ms frame moves about 0.014 chunks, so going from 12 to 8
        // takes about 4.7 seconds; gaps over 0.25 s move nothing, but lastNano is still updated.
        float step = LERP_CHUNKS_PER_SECOND * dt;
        if (displayed < target) {
            displayed = Math.min((float) target, displayed + step);
        } else if (displayed > target) {
            displayed = Math.max((float) target, displayed - step);
        }
    }

    private static int clampTarget(int chunks) {
        return Math.max(floor, Math.min(ceiling, chunks));
    }
}
