package dorneno.ddrx.client.compat.zoom;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Selects the {@link ZoomFovCompat} implementation for the running Minecraft
 * version, so callers never have to know which game version they are running on.
 */
public final class ZoomFovCompats {

    /**
     * Versions from 1.20 upward report zoom as supported; all others get the noop, so zoom is
     * switched off rather than silently doing nothing.
     */
    private static final FeatureRegistry<ZoomFovCompat> REGISTRY =
            FeatureRegistry.<ZoomFovCompat>builder("zoom-fov")
                    .add(VersionRange.atLeast("1.20"), ZoomFovCompatModern::new,
                            "Modern (GameRenderer.getFov, 1.20+)")
                    .fallback(ZoomFovCompatNoop::new)
                    .build();

    private ZoomFovCompats() {}

    public static ZoomFovCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
