/*
 * Reads PDF417 barcodes with ZXing. A detector finds candidate symbols in the bitmap, and each
 * symbol's points and derived width bounds drive the ZXing scanning decoder. Every decoded symbol
 * becomes a Result carrying its text, raw bytes, points and metadata. decode returns only the
 * first result and turns an empty outcome into NotFoundException, while minWidth and maxWidth
 * derive the codeword width range from horizontal distances between point pairs.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.pdf417.PDF417ResultMetadata;

import app.barcode.PdfBarcodeDetector;
import app.barcode.PdfDetectionResult;

import com.google.zxing.common.DecoderResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

public final class Pdf417Reader implements Reader {

    public static final Result[] EMPTY_RESULTS = new Result[0];

    public Pdf417Reader() {
    }

    @Override
    public void reset() {
    }

    /**
     * Decodes every symbol the detector reports, and multiple is passed straight to the detector.
     * A decoder exception for any symbol propagates and discards the results already built.
     */
    public static Result[] decodeAll(BinaryBitmap image,
                                     Map<DecodeHintType, ?> hints,
                                     boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();
        PdfDetectionResult samplingDetection = PdfBarcodeDetector.detect(image, hints, multiple);

        for (ResultPoint[] points : samplingDetection.getPatterns()) {
            DecoderResult decodedData = PDF417ScanningDecoder.decode(samplingDetection.getBits(), points[4], points[5], points[6], points[7], minWidth(points), maxWidth(points));
            Result result = new Result(decodedData.getText(), decodedData.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decodedData.getECLevel());
            result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decodedData.getErrorsCorrected());
            result.putMetadata(ResultMetadataType.ERASURES_CORRECTED, decodedData.getErasures());
            // The decoder's extra object is cast to ZXing's PDF417 metadata type and attached only
            // when present.
            PDF417ResultMetadata metadata = (PDF417ResultMetadata) decodedData.getOther();
            if (metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
            }
            // Rotation comes from the single detection, so every result from one call carries the
            // same orientation.
            result.putMetadata(ResultMetadataType.ORIENTATION, samplingDetection.getRotation());
            // The symbology identifier is "]L" followed by the decoder's modifier, e.g. modifier 2
            // gives "]L2".
            result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]L" + decodedData.getSymbologyModifier());
            results.add(result);
        }

        // The empty array only supplies the element type; toArray allocates an array of the right
        // size.
        return results.toArray(EMPTY_RESULTS);
    }

    /**
     * Takes the largest of four point-pair distances, with the pairs (6,2) and (7,3) scaled by
     * 17/18 in integer arithmetic, e.g. a distance of 36 counts as 36*17/18 = 34.
     */
    public static int maxWidth(ResultPoint[] points) {
        return Math.max(
                Math.max(
                        columnDistance(points[0], points[4]),
                        columnDistance(points[6], points[2]) * 17 / 18),
                Math.max(
                        columnDistance(points[1], points[5]),
                        columnDistance(points[7], points[3]) * 17 / 18)
        );
    }

    /**
     * A missing point contributes 0, which never raises the maximum above the other distances in
     * maxWidth.
     */
    public static int columnDistance(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return 0;
        }
        // The result is truncated toward zero, e.g. x values 10.7 and 3.2 give 7.
        return (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Uses the same four pairs and scaling as maxWidth but takes the smallest, through
     * columnDistanceOrMax, which maps a missing point to Integer.MAX_VALUE instead of 0.
     */
    public static int minWidth(ResultPoint[] points) {
        return Math.min(
                Math.min(
                        columnDistanceOrMax(points[0], points[4]),
                        columnDistanceOrMax(points[6], points[2]) * 17 / 18),
                Math.min(
                        columnDistanceOrMax(points[1], points[5]),
                        columnDistanceOrMax(points[7], points[3]) * 17 / 18)
        );
    }

    public static int columnDistanceOrMax(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(a.getX() - b.getX());
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
        // Single-symbol decode: multiple is false, and only the first result is returned.
        Result[] results = decodeAll(image, hints, false);
        if (results.length == 0 || results[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results[0];
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
        // Delegates with null hints.
        return decode(image, null);
    }
}
