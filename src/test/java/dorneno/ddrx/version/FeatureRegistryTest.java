/*
 * Checks VersionRange and FeatureRegistry. Ranges compare dotted versions part by part as numbers,
 * with both bounds inclusive. For a version, a registry tries its entries in the order they were
 * added and uses the first whose range holds and whose factory returns. Otherwise it gives the
 * fallback, and isUsingFallback reports which case the latest resolve took.
 */
package dorneno.ddrx.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FeatureRegistryTest {
    @Test
    void rangesCompareDottedPartsAsNumbers() {
        assertTrue(VersionRange.atLeast("1.21.2").contains("26.1.2"));
        // Equal to the lower bound counts as inside.
        assertTrue(VersionRange.atLeast("1.20").contains("1.20"));
        // 1.21.1 falls short at the third part, where 1 < 2.
        assertFalse(VersionRange.atLeast("1.21.2").contains("1.21.1"));
        // The upper bound is inclusive as well.
        assertTrue(VersionRange.of("1.8.9", "1.12.2").contains("1.12.2"));
        // As numbers, 10 > 8, so 1.10 lies inside; compared as text, '1' < '8' would put it below
        // 1.8.9.
        assertTrue(VersionRange.of("1.8.9", "1.12.2").contains("1.10"));
        assertFalse(VersionRange.of("1.8.9", "1.12.2").contains("26.1.2"));
        // 1.8.8 is below the lower bound at the last part, where 8 < 9.
        assertFalse(VersionRange.of("1.8.9", "1.12.2").contains("1.8.8"));
    }

    @Test
    void firstMatchingEntryWinsAndOthersFallBack() {
        final FeatureRegistry<String> registry = FeatureRegistry.<String>builder("test")
                .add(VersionRange.atLeast("1.13"), () -> "modern", "modern")
                .add(VersionRange.of("1.8.9", "1.12.2"), () -> "legacy", "legacy")
                .fallback(() -> "noop")
                .build();
        // 26.1.2 is past the legacy range, and atLeast 1.13 holds for it.
        assertEquals("modern", registry.resolve("26.1.2"));
        assertFalse(registry.isUsingFallback());
        // 1.12.2 is below 1.13, so the first entry is passed over and the legacy range takes it.
        assertEquals("legacy", registry.resolve("1.12.2"));
        // 1.7.10 is in neither range, so the fallback answers and isUsingFallback turns true.
        assertEquals("noop", registry.resolve("1.7.10"));
        assertTrue(registry.isUsingFallback());
    }

    @Test
    void factoryThatThrowsFallsThroughToTheNextMatch() {
        final FeatureRegistry<String> registry = FeatureRegistry.<String>builder("test")
                .add(VersionRange.atLeast("1.20"), () -> {
                    throw new IllegalStateException("backend cannot do this");
                }, "broken")
                .add(VersionRange.atLeast("1.19"), () -> "second", "second")
                .fallback(() -> "noop")
                .build();
        // 26.1.2 lies in both ranges. The first factory throws, and the exception is not passed
        // on; the second entry is used, and the fallback is not needed.
        assertEquals("second", registry.resolve("26.1.2"));
        assertFalse(registry.isUsingFallback());
    }
}
