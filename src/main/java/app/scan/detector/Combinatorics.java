package app.scan.detector;

public final class Combinatorics {
    // n choose k, dividing while multiplying to keep intermediate values small
    public static int binomial(int n, int k) {
        int largerPart;
        int smallerPart;
        if (n - k > k) {
            smallerPart = k;
            largerPart = n - k;
        } else {
            smallerPart = n - k;
            largerPart = k;
        }
        // Each division is exact: after j steps result is a product of j consecutive integers
        // divided by j!. E.g. binomial(5,2): 5/1 = 5, then 20/2 = 10. Large n can still overflow
        // int.
        int result = 1;
        int i = 1;
        for (int m = n; m > largerPart; m--) {
            result *= m;
            if (i <= smallerPart) {
                result /= i;
                i++;
            }
        }
        while (i <= smallerPart) {
            result /= i;
            i++;
        }
        return result;
    }

    // Counts how many width combinations come before the given one, limited by the maximum group size
    public static int countVariants(int[] groupSizes, int minGroupSize, boolean hasFillers) {
        int n = 0;
        for (int count : groupSizes) {
            n += count;
        }
        int arraySize = groupSizes.length;
        int val = 0;
        int narrowMask = 0;
        for (int i = 0; i < arraySize - 1; i++) {
            int bit = 1 << i;
            narrowMask |= bit;
            int m = 1;
            while (m < groupSizes[i]) {
                int rem = n - m;
                int groupsLeft = arraySize - i;
                int start = binomial(rem - 1, groupsLeft - 2);
                // narrowMask is zero only when every earlier group had width above 1 and this is
                // not the first width step of group i.
                if (hasFillers && narrowMask == 0 && rem - (groupsLeft - 1) >= groupsLeft - 1) {
                    start -= binomial(rem - groupsLeft, groupsLeft - 2);
                }
                if (groupsLeft - 1 > 1) {
                    int less = 0;
                    for (int j = rem - (groupsLeft - 2); j > minGroupSize; j--) {
                        less += binomial(rem - j - 1, groupsLeft - 3);
                    }
                    start -= less * (arraySize - 1 - i);
                } else if (rem > minGroupSize) {
                    start--;
                }
                val += start;
                m++;
                narrowMask &= ~bit;
            }
            // After the inner loop m equals groupSizes[i] (at least 1), so n becomes the width
            // left for later groups. A group of width 1 adds nothing to val.
            n -= m;
        }
        return val;
    }
}
