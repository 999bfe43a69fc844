/*
 * Swaps the first and third result points in place, only for a swapper built as mirrored and only
 * when the array is non-null with at least three entries.
 */
package qrcode.decode;

import com.google.zxing.ResultPoint;

public final class PointSwapper {

    public final boolean mirrored;

    public PointSwapper(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void swapPoints(ResultPoint[] points) {
        if (mirrored) {
            if (points != null && points.length >= 3) {
                ResultPoint point = points[0];
                points[0] = points[2];
                points[2] = point;
            }
        }
    }

}
