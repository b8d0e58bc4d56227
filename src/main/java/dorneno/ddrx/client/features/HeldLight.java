package dorneno.ddrx.client.features;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.accessor.SectionDirtyInvoker;

/**
 * Dynamic light from held items. Players holding a light-emitting item become light sources:
 * block light around them is raised, and the render sections they affect are marked dirty
 * whenever the sources move or change.
 */
public final class HeldLight {
    public static final String ID = "held_light";

    /** Maximum distance (blocks) at which other players' held lights are tracked. */
    private static final double RANGE = 48.0;

    /** A held light source. blockKey is its position on a half-block grid, used to detect movement. */
    private record Source(double x, double y, double z, int level, long blockKey) {}

    /** Current sources; the array is replaced as a whole, so readers always see a consistent snapshot. */
    private static volatile Source[] sources = new Source[0];
    private static volatile boolean active;

    /** Sections closer than this (blocks) to a source are rebuilt urgently. */
    private static final double URGENT = 6.0;

    /** Set once the urgent SectionDirtyInvoker call fails; sections are then marked dirty the plain way. */
    private static boolean invokerBroken;

    private HeldLight() {}

    private static ModuleConfig cfg() {
        return ConfigManager.get().moduleConfig(ID);
    }

    /** Light level of a held item: fixed values for a few items, otherwise the light emission
     *  of the block it places. */
    public static int luminance(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        if (stack.is(Items.LAVA_BUCKET)) return 15;
        if (stack.is(Items.GLOWSTONE_DUST) || stack.is(Items.BLAZE_POWDER)) return 8;
        if (stack.is(Items.BLAZE_ROD)) return 10;
        if (stack.getItem() instanceof BlockItem bi) {
            try {
                // The block's emission is clamped to 0..15; a block state that throws while being
                // resolved counts as giving no light.
                return Math.max(0, Math.min(15, bi.getBlock().defaultBlockState().getLightEmission()));
            } catch (RuntimeException | LinkageError ignored) {
                return 0;
            }
        }
        return 0;
    }

    /** Collects held-light sources from players in range and marks sections dirty when they change. */
    public static void tick(Minecraft mc) {
        ModuleConfig c = cfg();
        boolean on = c.enabled && mc.level != null && mc.player != null;
        if (!on) {
            Source[] old = sources;
            // Sending the old sources with an empty list dirties every section they lit, so the
            // light disappears when the module is turned off.
            if (active || old.length > 0) {
                active = false;
                sources = new Source[0];
                markDirty(mc, old, new Source[0]);
            }
            return;
        }
        active = true;

        Source[] old = sources;
        boolean others = c.extraBoolean("others", true);
        List<Source> next = new ArrayList<>();
        for (Player p : mc.level.players()) {
            // The local player is always a source, whatever the "others" setting and range are;
            // spectators never are.
            if ((p != mc.player && (!others || p.distanceToSqr(mc.player) > RANGE * RANGE))
                    || p.isSpectator()) continue;
            int lvl = Math.max(luminance(p.getMainHandItem()), luminance(p.getOffhandItem()));
            if (lvl <= 0) continue;
            double y = p.getEyeY() - 0.6; // light centre slightly below the eyes
            // The key is built from doubled coordinates, so a move of half a block changes it; for
            // example, x = 10.3 gives cell 20.
            next.add(new Source(p.getX(), y, p.getZ(), lvl, BlockPos.asLong(
                    (int) Math.floor(p.getX() * 2), (int) Math.floor(y * 2), (int) Math.floor(p.getZ() * 2))));
        }
        Source[] now = next.toArray(Source[]::new);
        if (changed(old, now)) {
            sources = now;
            markDirty(mc, old, now);
        }
    }

    /** Whether any source moved to another half-block cell or changed its level. */
    private static boolean changed(Source[] a, Source[] b) {
        if (a.length != b.length) return true;
        for (int i = 0; i < a.length; i++) {
            // The comparison is by index, so if the order of players changes, a rebuild is
            // triggered even when nobody moved.
            if (a[i].blockKey() != b[i].blockKey() || a[i].level() != b[i].level()) return true;
        }
        return false;
    }

    /** Marks every section within the light radius of each old and new source dirty; sections
     *  closer than URGENT to a source are rebuilt urgently. */
    private static void markDirty(Minecraft mc, Source[] old, Source[] updated) {
        Map<Long, Boolean> zones = new HashMap<>();
        for (Source[] list : new Source[][]{old, updated}) {
            for (Source s : list) {
                int r = s.level();
                // This covers every section the light radius overlaps; for example, x = 20.5 and r
                // = 15 give section columns 0 to 2.
                for (int x = (int) Math.floor((s.x() - r) / 16); x <= (int) Math.floor((s.x() + r) / 16); x++)
                for (int y = (int) Math.floor((s.y() - r) / 16); y <= (int) Math.floor((s.y() + r) / 16); y++)
                for (int z = (int) Math.floor((s.z() - r) / 16); z <= (int) Math.floor((s.z() + r) / 16); z++) {
                    // This is the distance from the source to the nearest face of the section box,
                    // 0 when the source is inside it.
                    double dx = Math.max(0, Math.max(x * 16 - s.x(), s.x() - (x * 16 + 16)));
                    double dy = Math.max(0, Math.max(y * 16 - s.y(), s.y() - (y * 16 + 16)));
                    double dz = Math.max(0, Math.max(z * 16 - s.z(), s.z() - (z * 16 + 16)));
                    boolean urgent = dx * dx + dy * dy + dz * dz < URGENT * URGENT;
                    // A section reached by several sources is urgent if any one of them is close.
                    zones.merge(SectionPos.asLong(x, y, z), urgent, Boolean::logicalOr);
                }
            }
        }
        Object lock = mc.levelExtractor;

        var markers = zones.entrySet();
        for (var e : markers) {
            long p = e.getKey();
            int x = SectionPos.x(p), y = SectionPos.y(p), z = SectionPos.z(p);
            // After the first failure the urgent path is never tried again for the rest of the
            // session.
            if (e.getValue() && !invokerBroken) {
                try {
                    ((SectionDirtyInvoker) lock).dorneno$setSectionDirty(x, y, z, true);
                    continue;
                } catch (RuntimeException | LinkageError broken) {
                    invokerBroken = true; // fall back to the plain dirty mark from now on
                }
            }
            mc.levelExtractor.setSectionDirty(x, y, z);
        }
    }

    /** Unrounded light level from the strongest source at the centre of the block, 0 if none reaches it. */
    private static double exactLight(BlockPos pos) {
        double best = 0;
        for (Source s : sources) {
            double dx = pos.getX() + 0.5 - s.x();
            double dy = pos.getY() + 0.5 - s.y();
            double dz = pos.getZ() + 0.5 - s.z();
            // Light falls off by one level per block, with a half-level bonus, capped at the
            // source level; for example, level 15 at distance 3 gives 12.5.
            double lvl = Math.min(s.level(), s.level() + 0.5 - Math.sqrt(dx * dx + dy * dy + dz * dz));
            if (lvl > best) best = lvl;
        }
        return best;
    }

    /** Raises the block light at pos to the strongest held-light level reaching it. */
    public static int blockLight(int original, BlockPos pos) {
        if (!active || pos == null) return original;
        Source[] s = sources;
        int best = original;
        for (Source source : s) {
            if (source.level() <= best) continue; // cannot beat the current best
            double dx = pos.getX() + 0.5 - source.x();
            double dy = pos.getY() + 0.5 - source.y();
            double dz = pos.getZ() + 0.5 - source.z();
            // The result is rounded down and capped at 15; for example, level 14 at distance 2.3
            // gives floor(12.2) = 12.
            int lvl = (int) Math.floor(source.level() + 0.5 - Math.sqrt(dx * dx + dy * dy + dz * dz));
            if (lvl > best) best = Math.min(15, lvl);
        }
        return best;
    }

    /** Packed light: replaces the block-light half with the fractional held-light level when that is brighter. */
    public static int packed(int packed, BlockPos pos) {
        if (!active || pos == null) return packed;
        // The low 16 bits hold block light in sixteenths of a level; the high half holds sky light
        // and is kept unchanged.
        int vanilla = packed & 0xFFFF;
        // The level is scaled to sixteenths and capped at 0xF0 = 240; for example, 12.5 becomes
        // 200.
        int exact = (int) Math.min(0xF0, Math.round(exactLight(pos) * 16));
        return exact > vanilla ? (packed & 0xFFFF0000) | exact : packed;
    }
}
