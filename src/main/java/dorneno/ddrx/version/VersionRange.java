package dorneno.ddrx.version;

/** An inclusive range of dotted game versions; a missing bound is open. */
public final class VersionRange {
    private final String min;
    private final String max;

    private VersionRange(String min, String max) {
        this.min = min;
        this.max = max;
    }

    public static VersionRange atLeast(String minInclusive) {
        return new VersionRange(minInclusive, null);
    }

    public static VersionRange of(String minInclusive, String maxInclusive) {
        return new VersionRange(minInclusive, maxInclusive);
    }

    public boolean contains(String version) {
        // Both bounds are inclusive: of("1.21", "1.21.4") holds 1.21 and 1.21.4 but not 1.21.5.
        return (min == null || compare(version, min) >= 0) && (max == null || compare(version, max) <= 0);
    }

    /**
     * Compares part by part as numbers, so 26.1.2 is newer than 1.21.2; a missing part counts as 0
     * and anything after the digits of a part (a "-pre1" suffix) is ignored.
     */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // 1.21 and 1.21.0 compare equal, since the missing part reads as 0.
            int diff = Integer.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        int value = 0;
        for (char c : parts[index].toCharArray()) {
            // A part with no leading digits, such as "pre1", counts as 0.
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    @Override
    public String toString() {
        // Prints as "1.21+" for an open range and "1.20-1.21.4" for a closed one.
        return max == null ? min + "+" : min + "-" + max;
    }
}
