/*
 * Holds what PdfBarcodeDetector.detect returns: the matrix the candidates were found in, the
 * eight-point candidates, and the rotation in degrees that produced that matrix.
 */
package app.barcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class PdfDetectionResult {
    public final BitMatrix bits;
    public final List<ResultPoint[]> patterns;
    public final int rotation;

    public PdfDetectionResult(BitMatrix bits, List<ResultPoint[]> patterns, int rotation) {
        this.bits = bits;
        this.patterns = patterns;
        this.rotation = rotation;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List<ResultPoint[]> getPatterns() {
        return patterns;
    }

    public int getRotation() {
        return rotation;
    }
}
