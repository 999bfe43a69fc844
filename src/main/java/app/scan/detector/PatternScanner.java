/*
 * Abstract OneDReader base that gives subclasses shared scratch arrays and static helpers for 1D
 * pattern matching. decrementMinWeight and incrementMaxWeight nudge one counter toward a target by
 * comparing weight arrays. isCenterRatio screens four run lengths by proportion and spread.
 * findBestMatch picks a pattern index from a table. The arrays are per instance and reused between
 * calls, so one scanner must not be used by two threads at once.
 */
package app.scan.detector;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class PatternScanner extends OneDReader {

    public final int[] patternCounts = new int[4];

    public final int[] runCounts = new int[8];

    public final float[] expectedWidths = new float[4];

    public final float[] varianceScores = new float[4];

    /**
     * Sized to half of runCounts, so both half arrays hold 4 entries.
     */
    public final int[] halfRunCounts = new int[runCounts.length / 2];

    public final int[] halfRunCandidates = new int[runCounts.length / 2];

    public final int[] getRunCounts() {
        return this.runCounts;
    }

    public final int[] getPatternCounts() {
        return this.patternCounts;
    }

    public final int[] getHalfRunCandidates() {
        return this.halfRunCandidates;
    }

    public final float[] getVarianceScores() {
        return this.varianceScores;
    }

    public final int[] getHalfRunCounts() {
        return this.halfRunCounts;
    }

    public final float[] getExpectedWidths() {
        return this.expectedWidths;
    }

    /**
     * Lowers by one the counter whose weight is smallest; a tie goes to the lowest index because
     * the test is strict. E.g. weights {0.3, 0.1, 0.1} decrement counters[1]. counters and weights
     * are indexed together, so weights needs at least counters.length entries.
     */
    public static void decrementMinWeight(int[] counters, float[] weights) {
        int index = 0;
        float ret = weights[0];
        for (int x = 1; x < counters.length; x++) {
            if (weights[x] < ret) {
                ret = weights[x];
                index = x;
            }
        }
        counters[index] = counters[index] - 1;
    }

    /**
     * Mirror of decrementMinWeight: raises by one the value with the largest ratio, with ties kept
     * at the first index. E.g. ratios {0.2, 0.9, 0.9} increment values[1].
     */
    public static void incrementMaxWeight(int[] values, float[] ratios) {
        int i = 0;
        float max = ratios[0];
        for (int j = 1; j < values.length; j++) {
            if (ratios[j] > max) {
                max = ratios[j];
                i = j;
            }
        }
        values[i] = values[i] + 1;
    }

    /**
     * Needs at least four values, and their sum must be nonzero. E.g. {5, 5, 1, 1}: center 10 over
     * total 12 is about 0.833, inside the range; the max of 5 is below the min of 1 times 10, so
     * the result is true.
     */
    public static boolean isCenterRatio(int[] values) {
        int center = values[1] + values[0];
        float ratio = ((float) center) / ((float) (center + values[2] + values[3]));
        if (ratio < 0.7916667f || ratio > 0.89285713f) {
            return false;
        }
        int maxWeight = Integer.MIN_VALUE;
        int minWeight = Integer.MAX_VALUE;
        for (int value : values) {
            if (value > maxWeight) {
                maxWeight = value;
            }
            if (value < minWeight) {
                minWeight = value;
            }
        }
        // Rejects runs whose largest value is ten or more times the smallest, e.g. {10, 10, 1, 1}
        // fails.
        return maxWeight < minWeight * 10;
    }

    /**
     * Returns the first pattern within the variance limits, not the closest one, so table order
     * decides between near matches. Throws NotFoundException when none qualifies.
     */
    public static int findBestMatch(int[] counters, int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            if (OneDReader.patternMatchVariance(counters, patterns[i], 0.45f) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
