/*
 * Describes one pattern by its index, its width array and the two end points of the row segment it
 * spans. Both points lie on row y, at startX and endX. Equality and hash use only the index, so
 * groups with the same index but different widths or points are equal.
 */
package app.scan.detector;

import com.google.zxing.ResultPoint;

public final class PatternGroup {

    public final int index;

    public final int[] widths;

    public final ResultPoint[] points;

    public PatternGroup(int index, int[] widths, int startX, int endX, int y) {
        this.index = index;
        // The caller's array is kept by reference, so later changes to it show through getWidths.
        this.widths = widths;
        this.points = new ResultPoint[]{new ResultPoint((float) startX, (float) y), new ResultPoint((float) endX, (float) y)};
    }

    public final ResultPoint[] getPoints() {
        return this.points;
    }

    public final int[] getWidths() {
        return this.widths;
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof PatternGroup)) {
            return false;
        }
        return this.index == ((PatternGroup) other).index;
    }

    public final int hashCode() {
        return this.index;
    }
}
