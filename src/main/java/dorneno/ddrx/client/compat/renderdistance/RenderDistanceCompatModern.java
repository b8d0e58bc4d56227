package dorneno.ddrx.client.compat.renderdistance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;

/**
 * {@code Options.renderDistance} is an {@code OptionInstance<Integer>} across the
 * in-range modern band. The effective value is read from
 * {@code Options.getEffectiveRenderDistance()}.
 */
public final class RenderDistanceCompatModern implements RenderDistanceCompat {

    /**
     * Construction touches every accessor the methods below depend on.
     */
    public RenderDistanceCompatModern() {
        // Probe the exact access chain used below; throwing here demotes this version to
        // the no-op fallback instead of failing every method call later.
        Options p = Minecraft.getInstance().options;
        if (p == null || p.renderDistance() == null) {
            throw new IllegalStateException("Options.renderDistance() is not available");
        }
        // These results are discarded; each call only confirms that the accessor works on this
        // version.
        p.renderDistance().get();
        p.getEffectiveRenderDistance();
    }

    @Override
    public boolean isSupported() {
        return Minecraft.getInstance().options != null;
    }

    @Override
    public int getRenderDistance() {
        Integer rd = option().get();
        // A null stored value reads as 12 chunks.
        return rd != null ? rd : 12;
    }

    @Override
    public int getEffectiveRenderDistance() {
        return Minecraft.getInstance().options.getEffectiveRenderDistance();
    }

    @Override public int vanillaMin() { return 2; }

    // 32 chunks with at least ~1GB max heap, otherwise 16.
    @Override
    public int vanillaMax() {
        // For example, a 2 GB max heap gives 32, and a 512 MB heap gives 16.
        return Runtime.getRuntime().maxMemory() >= 1_000_000_000L ? 32 : 16;
    }

    @Override
    public void setRenderDistance(int chunks) {
        // Clamps into [2, vanillaMax()], so 40 becomes 32 or 16, and 0 becomes 2.
        int clamped = Math.max(vanillaMin(), Math.min(vanillaMax(), chunks));
        OptionInstance<Integer> opt = option();
        // Skips writing when the stored value already matches, so an unchanged distance triggers
        // no set.
        if (opt.get() == clamped) return;
        opt.set(clamped);
    }

    private static OptionInstance<Integer> option() {
        return Minecraft.getInstance().options.renderDistance();
    }
}
