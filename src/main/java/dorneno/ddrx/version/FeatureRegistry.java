package dorneno.ddrx.version;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import dorneno.ddrx.DorneNo;

/**
 * Picks one implementation of a feature for the running game version: the first entry whose range
 * holds the version and whose factory constructs, else the fallback.
 */
public final class FeatureRegistry<T> {
    private record Entry<T>(VersionRange range, Supplier<? extends T> factory, String description) {}

    private final String featureName;
    private final List<Entry<T>> entries;
    private final Supplier<? extends T> fallback;
    /** Null until the first resolution; afterwards whether the last one ended on the fallback. */
    private volatile Boolean usingFallback;

    private FeatureRegistry(String featureName, List<Entry<T>> entries, Supplier<? extends T> fallback) {
        this.featureName = featureName;
        // Copied, so later add() calls on the builder never change a built registry.
        this.entries = List.copyOf(entries);
        this.fallback = fallback;
    }

    public static <T> Builder<T> builder(String featureName) {
        return new Builder<>(featureName);
    }

    /**
     * Entries are tried in the order added. A factory that throws a RuntimeException or
     * LinkageError, such as a class missing on this version, is logged and the next entry is
     * tried. Every call constructs a new instance.
     */
    public T resolve(String version) {
        for (Entry<T> entry : entries) {
            if (!entry.range().contains(version)) {
                continue;
            }
            try {
                T value = entry.factory().get();
                usingFallback = false;
                return value;
            } catch (RuntimeException | LinkageError e) {
                DorneNo.LOGGER.warn("[DorneNo] {}: {} ({}) unavailable on {}: {}",
                        featureName, entry.description(), entry.range(), version, e.toString());
            }
        }
        // Also reached when no entry's range holds the version.
        usingFallback = true;
        return fallback.get();
    }

    /** Whether the last resolution fell back; resolves once for the running version when none ran yet. */
    public boolean isUsingFallback() {
        if (usingFallback == null) {
            // This constructs an instance only to learn the answer, and the instance is discarded.
            resolve(GameVersionDetector.current());
        }
        return usingFallback;
    }

    public static final class Builder<T> {
        private final String featureName;
        private final List<Entry<T>> entries = new ArrayList<>();
        private Supplier<? extends T> fallback;

        private Builder(String featureName) {
            this.featureName = featureName;
        }

        public Builder<T> add(VersionRange range, Supplier<? extends T> factory, String description) {
            entries.add(new Entry<>(range, factory, description));
            return this;
        }

        public Builder<T> fallback(Supplier<? extends T> factory) {
            this.fallback = factory;
            return this;
        }

        public FeatureRegistry<T> build() {
            return new FeatureRegistry<>(featureName, entries, fallback);
        }
    }
}
