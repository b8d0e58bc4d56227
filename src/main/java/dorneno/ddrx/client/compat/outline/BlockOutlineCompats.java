package dorneno.ddrx.client.compat.outline;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Picks the block outline hook for the running game version. */
public final class BlockOutlineCompats {
    /**
     * The custom outline renderer is used from 1.21.9. Earlier versions get the no-op, which
     * reports the version as unsupported and installs nothing.
     */
    private static final FeatureRegistry<BlockOutlineCompat> REGISTRY = FeatureRegistry
            .<BlockOutlineCompat>builder("block-outline")
            .add(VersionRange.atLeast("1.21.9"), BlockOutlineCompatModern::new,
                    "Modern (NeoForge custom block outline renderer)")
            .fallback(BlockOutlineCompatNoop::new)
            .build();

    private static BlockOutlineCompat delegate;

    private BlockOutlineCompats() {}

    /** Resolved once and kept, so the installed hook and its failure state stay the same object. */
    public static BlockOutlineCompat get() {
        if (delegate == null) {
            delegate = REGISTRY.resolve(GameVersionDetector.current());
        }
        return delegate;
    }
}
