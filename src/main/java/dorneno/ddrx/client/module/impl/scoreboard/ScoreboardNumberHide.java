package dorneno.ddrx.client.module.impl.scoreboard;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Pure logic for scoreboard sidebar score numbers.
 */
public final class ScoreboardNumberHide {
    private ScoreboardNumberHide() {}

    /**
     * @param showNumbers   whether score values are rendered at all
     * @param smartNumberHide hide when all scores are distinct filler (0..n-1)
     * @param scores        current objective scores
     */
    public static boolean shouldHideNumbers(boolean showNumbers, boolean smartNumberHide, Collection<Integer> scores) {
        if (!showNumbers) {
            return true;
        }
        if (!smartNumberHide) {
            return false;
        }
        return isFillerEnumeration(scores);
    }

    /** True when scores are unique and form a contiguous 0..n-1 filler block. */
    public static boolean isFillerEnumeration(Collection<Integer> scores) {
        // Fewer than two scores never count as filler.
        int n = scores.size();
        if (n < 2) {
            return false;
        }
        Set<Integer> unique = new HashSet<>(n);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int value : scores) {
            // Any duplicate means the scores are real values, not an enumeration.
            if (!unique.add(value)) {
                return false;
            }
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }
        // n unique values from 0 to n-1 must be exactly 0..n-1; {2,0,1} passes, {1,2,3} fails.
        return min == 0 && max == n - 1;
    }
}
