/*
 * Holds Android attribute id arrays together with integer index constants, all filled in a static
 * initializer when the class is first used. The index fields come in two runs: the first six take
 * 0 to 5, then the numbering restarts at 0 and rises to 38. These small values contrast with the
 * large ids stored in the arrays. Every field is public, static and not final, so any code can
 * reassign it after initialization.
 */
package app.res;

public final class AttrIds {

    /**
     * The first run holds 0 to 5, six values, the same count as the entries in badgeAttrs.
     */
    public static int attrIndexZero;
    public static int attrIndexOne;
    public static int attrIndexTwo;
    public static int attrIndexThree;
    public static int attrIndexFour;
    public static int attrIndexFive;
    public static int attrIndexSix;
    public static int attrIndexSeven;
    public static int attrIndexEight;
    public static int attrIndexNine;
    public static int attrIndexTen;
    public static int attrIndexEleven;
    public static int attrIndexTwelve;
    public static int attrIndexThirteen;
    public static int attrIndexFourteen;
    public static int attrIndexFifteen;
    public static int attrIndexSixteen;
    public static int attrIndexSeventeen;
    public static int attrIndexEighteen;
    public static int attrIndexNineteen;
    public static int attrIndexTwenty;
    public static int attrIndexTwentyOne;
    public static int attrIndexTwentyTwo;
    public static int attrIndexTwentyThree;
    public static int attrIndexTwentyFour;
    public static int attrIndexTwentyFive;
    public static int attrIndexTwentySix;
    public static int attrIndexTwentySeven;
    public static int attrIndexTwentyEight;
    public static int attrIndexTwentyNine;
    public static int attrIndexThirty;
    public static int attrIndexThirtyOne;
    public static int attrIndexThirtyTwo;
    public static int attrIndexThirtyThree;
    public static int attrIndexThirtyFour;
    public static int attrIndexThirtyFive;
    public static int attrIndexThirtySix;
    public static int attrIndexThirtySeven;
    public static int attrIndexThirtyEight;
    /**
     * The field after ThirtyEight is named Forty yet holds 33, the next number in sequence; the
     * values follow declaration order, not the names.
     */
    public static int attrIndexForty;
    public static int attrIndexFortyOne;
    public static int attrIndexFortyTwo;
    public static int attrIndexFortyThree;
    public static int attrIndexFortyFour;
    public static int attrIndexFortyFive;
    /**
     * There are five id arrays, with 6 (badge), 24 (card), 39 (chip), 32 (styleable) and 29
     * (toolbar) entries.
     */
    public static int[] badgeAttrs;
    public static int[] cardAttrs;
    public static int[] chipAttrs;
    public static int[] styleableAttrs;
    public static int[] toolbarAttrs;

    static {
        attrIndexZero = 0;
        attrIndexOne = 1;
        attrIndexTwo = 2;
        attrIndexThree = 3;
        attrIndexFour = 4;
        attrIndexFive = 5;
        // The second run restarts at 0. Its 39 values, 0 through 38, equal the entry count of
        // chipAttrs.
        attrIndexSix = 0;
        attrIndexSeven = 1;
        attrIndexEight = 2;
        attrIndexNine = 3;
        attrIndexTen = 4;
        attrIndexEleven = 5;
        attrIndexTwelve = 6;
        attrIndexThirteen = 7;
        attrIndexFourteen = 8;
        attrIndexFifteen = 9;
        attrIndexSixteen = 10;
        attrIndexSeventeen = 11;
        attrIndexEighteen = 12;
        attrIndexNineteen = 13;
        attrIndexTwenty = 14;
        attrIndexTwentyOne = 15;
        attrIndexTwentyTwo = 16;
        attrIndexTwentyThree = 17;
        attrIndexTwentyFour = 18;
        attrIndexTwentyFive = 19;
        attrIndexTwentySix = 20;
        attrIndexTwentySeven = 21;
        attrIndexTwentyEight = 22;
        attrIndexTwentyNine = 23;
        attrIndexThirty = 24;
        attrIndexThirtyOne = 25;
        attrIndexThirtyTwo = 26;
        attrIndexThirtyThree = 27;
        attrIndexThirtyFour = 28;
        attrIndexThirtyFive = 29;
        attrIndexThirtySix = 30;
        attrIndexThirtySeven = 31;
        attrIndexThirtyEight = 32;
        attrIndexForty = 33;
        attrIndexFortyOne = 34;
        attrIndexFortyTwo = 35;
        attrIndexFortyThree = 36;
        attrIndexFortyFour = 37;
        attrIndexFortyFive = 38;
        // Each array lists its ids in strictly ascending order, the order Android's
        // styled-attribute lookup expects for attribute arrays. A value read back from such a
        // lookup is found by its position in the array, so inserting or removing an entry shifts
        // every later position.
        styleableAttrs = new int[]{2130970350, 2130970351, 2130970352, 2130970353, 2130970354, 2130970355, 2130970356,
                2130970357, 2130970358, 2130970359, 2130970360, 2130970361, 2130970362, 2130970363,
                2130970364, 2130970365, 2130970366, 2130970367, 2130970368, 2130970369, 2130970370,
                2130970383, 2130970385, 2130970387, 2130970388, 2130970389, 2130970391, 2130970393,
                2130970394, 2130970396, 2130970397, 2130970398};
        badgeAttrs = new int[]{2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727};
        // Ids 2130970350 to 2130970352 sit at positions 3 to 5 here but at 0 to 2 in the other
        // three large arrays, so the same position names different ids in different arrays.
        cardAttrs = new int[]{2130970347, 2130970348, 2130970349, 2130970350, 2130970351, 2130970352, 2130970358,
                2130970359, 2130970360, 2130970361, 2130970362, 2130970364, 2130970365, 2130970366,
                2130970367, 2130970368, 2130970383, 2130970385, 2130970387, 2130970388, 2130970389,
                2130970391, 2130970393, 2130970394};
        chipAttrs = new int[]{2130970350, 2130970351, 2130970352, 2130970361, 2130970362, 2130970363, 2130970364,
                2130970365, 2130970366, 2130970367, 2130970368, 2130970369, 2130970370, 2130970371,
                2130970372, 2130970373, 2130970374, 2130970375, 2130970376, 2130970378, 2130970379,
                2130970380, 2130970381, 2130970382, 2130970383, 2130970384, 2130970385, 2130970386,
                2130970387, 2130970388, 2130970389, 2130970390, 2130970391, 2130970392, 2130970394,
                2130970395, 2130970396, 2130970397, 2130970398};
        // This array ends at the same id as chipAttrs and styleableAttrs but skips ids that
        // chipAttrs contains, such as 2130970372 to 2130970376 and 2130970378.
        toolbarAttrs = new int[]{2130970350, 2130970351, 2130970352, 2130970361, 2130970362, 2130970363, 2130970364,
                2130970365, 2130970366, 2130970367, 2130970368, 2130970369, 2130970370, 2130970371,
                2130970377, 2130970379, 2130970380, 2130970383, 2130970385, 2130970387, 2130970388,
                2130970389, 2130970391, 2130970392, 2130970394, 2130970395, 2130970396, 2130970397,
                2130970398};
    }

}
