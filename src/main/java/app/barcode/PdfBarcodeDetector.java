/*
 * Finds PDF417 start and stop guard patterns in a binarized image and reports their corners as
 * candidate barcode regions. detect tries rotations of the black matrix until findBarcodePatterns
 * yields a candidate. That method repeatedly calls scanRowPatterns, which runs findSidePattern for
 * the start side and then the stop side and merges the two four-point results into one eight-point
 * array. findSidePattern tracks a guard down the image row by row through findGuardPattern, which
 * scores run-length windows with computeMatchError.
 */
package app.barcode;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Detects PDF417 barcode candidates from a rotated binary image.
 */
public final class PdfBarcodeDetector {
    public static final int[] ROTATIONS = {0, 180, 270, 90};
    /**
     * Slots in the eight-point array for the start side's top-start, top-end, bottom-start and
     * bottom-end points; RIGHT_ROW_INDEXES does the same for the stop side. So 0 is top-left, 3 is
     * bottom-right, and 4 and 2 are the top ends of the start and stop patterns.
     */
    public static final int[] LEFT_ROW_INDEXES = {0, 4, 1, 5};
    public static final int[] RIGHT_ROW_INDEXES = {6, 2, 7, 3};
    /**
     * Run widths in modules, alternating black and white and beginning with black: 17 modules for
     * the start pattern, 18 for the stop pattern.
     */
    public static final int[] START_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] STOP_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    /**
     * Coordinates in the result refer to the returned matrix, rotated by the returned angle. If no
     * rotation yields a candidate, the result holds the unrotated matrix, an empty list and
     * rotation 0. tryHarder is passed on as the multiple flag.
     */
    public static PdfDetectionResult detect(BinaryBitmap source, Map<DecodeHintType, ?> hints, boolean tryHarder) throws NotFoundException {
        BitMatrix baseMatrix = source.getBlackMatrix();
        for (int angle : ROTATIONS) {
            BitMatrix candidate = rotateBitMatrix(baseMatrix, angle);
            List<ResultPoint[]> patternRows = findBarcodePatterns(tryHarder, candidate);
            if (!patternRows.isEmpty()) {
                return new PdfDetectionResult(candidate, patternRows, angle);
            }
        }
        return new PdfDetectionResult(baseMatrix, new ArrayList<>(), 0);
    }

    /**
     * Rotates a clone so the base matrix stays unrotated for detect's next angle; multiples of 360
     * return the same instance.
     */
    public static BitMatrix rotateBitMatrix(BitMatrix matrix, int angle) {
        if (angle % 360 == 0) {
            return matrix;
        }
        BitMatrix rotated = matrix.clone();
        rotated.rotate(angle);
        return rotated;
    }

    /**
     * A candidate is any scan that found point 0 or point 3. With multiple false, the first
     * candidate ends the search. Otherwise an empty scan ends it unless the previous scan found
     * something, and then the search resumes below the lowest bottom row seen. An empty first scan
     * gives an empty list.
     */
    public static List<ResultPoint[]> findBarcodePatterns(boolean multiple, BitMatrix matrix) {
        List<ResultPoint[]> results = new ArrayList<>();
        int searchTop = 0;
        int searchLeft = 0;
        boolean pendingCandidate = false;
        while (searchTop < matrix.getHeight()) {
            ResultPoint[] detected = scanRowPatterns(matrix, searchTop, searchLeft);
            if (detected[0] != null || detected[3] != null) {
                pendingCandidate = true;
                results.add(detected);
                if (!multiple) {
                    break;
                }
                // Resumes on the same row, right of the candidate. Point 2 comes with 3 and point
                // 4 comes with 0, so one of them is always set here.
                if (detected[2] != null) {
                    searchLeft = (int) detected[2].getX();
                    searchTop = (int) detected[2].getY();
                } else {
                    searchLeft = (int) detected[4].getX();
                    searchTop = (int) detected[4].getY();
                }
                continue;
            }

            if (!pendingCandidate) {
                break;
            }

            // Example: bottom rows 120 and 140 give searchTop 145 at column 0. Seeding with
            // searchTop keeps the search from moving up.
            int nextLeft = 0;
            int nextTop = searchTop;
            for (ResultPoint[] current : results) {
                if (current[1] != null) {
                    nextTop = (int) Math.max(nextTop, current[1].getY());
                }
                if (current[3] != null) {
                    nextTop = Math.max(nextTop, (int) current[3].getY());
                }
            }
            searchTop = nextTop + 5;
            searchLeft = nextLeft;
            pendingCandidate = false;
        }
        return results;
    }

    public static void remapPatterns(ResultPoint[] destination, ResultPoint[] source, int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            destination[indexes[i]] = source[i];
        }
    }

    public static ResultPoint[] scanRowPatterns(BitMatrix matrix, int startRow, int startColumn) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        ResultPoint[] barcodeCoordinates = new ResultPoint[8];
        ResultPoint[] leftSidePattern = findSidePattern(matrix, height, width, startRow, startColumn, 10, START_PATTERN);
        remapPatterns(barcodeCoordinates, leftSidePattern, LEFT_ROW_INDEXES);

        int minStopRows = 10;
        if (barcodeCoordinates[4] != null) {
            startColumn = (int) barcodeCoordinates[4].getX();
            startRow = (int) barcodeCoordinates[4].getY();
            if (barcodeCoordinates[5] != null) {
                // Example: a start pattern spanning 60 rows needs a stop pattern of 30 rows; one
                // spanning 14 rows gives 7, which is raised to 10.
                int startPatternRows = (int) barcodeCoordinates[5].getY() - startRow;
                minStopRows = (int) Math.max(0.5f * startPatternRows, 10.0f);
            }
        }

        ResultPoint[] rightSidePattern = findSidePattern(matrix, height, width, startRow, startColumn, minStopRows, STOP_PATTERN);
        remapPatterns(barcodeCoordinates, rightSidePattern, RIGHT_ROW_INDEXES);
        return barcodeCoordinates;
    }

    /**
     * Returns the start and end columns of the pattern's top row as points 0 and 1, and of its
     * bottom row as points 2 and 3. It returns four nulls if the pattern was not found or spans
     * fewer than minRowCount rows.
     */
    public static ResultPoint[] findSidePattern(BitMatrix matrix, int height, int width, int startRow, int startColumn, int minRowCount, int[] pattern) {
        ResultPoint[] barcodeCoordinates = new ResultPoint[4];
        int[] counters = new int[pattern.length];
        int currentRow = startRow;
        boolean found = false;
        // Probes every fifth row, then on a hit walks up while the pattern still matches, possibly
        // above startRow. For example, a hit at row 20 with matches at 19 and 18 but not 17 puts
        // the top at 18.
        while (currentRow < height) {
            int[] range = findGuardPattern(matrix, startColumn, currentRow, width, pattern, counters);
            if (range != null) {
                int reductions = currentRow;
                while (reductions > 0) {
                    currentRow = reductions - 1;
                    int[] previousRange = findGuardPattern(matrix, startColumn, currentRow, width, pattern, counters);
                    if (previousRange == null) {
                        break;
                    }
                    range = previousRange;
                    reductions--;
                }
                currentRow = reductions;
                barcodeCoordinates[0] = new ResultPoint((float) range[0], (float) currentRow);
                barcodeCoordinates[1] = new ResultPoint((float) range[1], (float) currentRow);
                found = true;
                break;
            }
            currentRow += 5;
        }

        int stopRow = currentRow + 1;
        if (found) {
            int[] newRange;
            int missCount = 0;
            int[] previousRange = new int[]{(int) barcodeCoordinates[0].getX(), (int) barcodeCoordinates[1].getX()};
            for (; stopRow < height; stopRow++) {
                newRange = findGuardPattern(matrix, previousRange[0], stopRow, width, pattern, counters);
                // Both ends must stay within 5 pixels of the last accepted row, so slow drift is
                // followed but a jump is not; the 27th miss in a row stops tracking.
                if (newRange != null && Math.abs(previousRange[0] - newRange[0]) < 5 && Math.abs(previousRange[1] - newRange[1]) < 5) {
                    previousRange = newRange;
                    missCount = 0;
                } else {
                    if (missCount > 25) {
                        break;
                    }
                    missCount++;
                }
            }

            // Backs up to the last accepted row, or to the top row if none was accepted. A break
            // leaves stopRow 27 rows past that row, and reaching the image end leaves it at height
            // after missCount trailing misses.
            stopRow -= missCount + 1;
            barcodeCoordinates[2] = new ResultPoint((float) previousRange[0], (float) stopRow);
            barcodeCoordinates[3] = new ResultPoint((float) previousRange[1], (float) stopRow);
        }
        if (stopRow - currentRow >= minRowCount) {
            return barcodeCoordinates;
        }
        Arrays.fill(barcodeCoordinates, null);
        return barcodeCoordinates;
    }

    public static int[] findGuardPattern(BitMatrix matrix, int column, int row, int width, int[] spans, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int patternLength = spans.length;
        boolean isWhite = false;
        int backedUpPixels = 0;
        // Backs up over at most 3 black pixels so a bar starting just left of the column, as when
        // tracking from the previous row's start, is measured whole.
        while (matrix.get(column, row) && column > 0) {
            int i = backedUpPixels + 1;
            if (backedUpPixels >= 3) {
                break;
            }
            column--;
            backedUpPixels = i;
        }

        int counterPosition = 0;
        int patternStart = column;
        for (int x = column; x < width; x++) {
            if (matrix.get(x, row) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (computeMatchError(counters, spans) < 0.42f) {
                        return new int[]{patternStart, x};
                    }
                    // No match: drop the first black and white runs and shift the rest, so the
                    // window still begins on a black run.
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }

        // A pattern ending at the right edge sees no final color change, so it is checked here.
        if (counterPosition == patternLength - 1 && computeMatchError(counters, spans) < 0.42f) {
            return new int[]{patternStart, width - 1};
        }
        return null;
    }

    /**
     * Scales the expected widths to the observed total and returns the summed deviation per pixel.
     * It returns infinity if there are fewer pixels than modules or any run is off by more than
     * 0.8 module. Example: runs 17,2,2,2,2,2,2,5 against the start pattern total 34 pixels, 2 per
     * module; the first and last are off by 1, giving 2/34, about 0.06, below the 0.42 cutoff.
     */
    public static float computeMatchError(int[] observed, int[] expected) {
        int threshold = observed.length;
        int total = 0;
        int expectedTotal = 0;
        for (int i = 0; i < threshold; i++) {
            total += observed[i];
            expectedTotal += expected[i];
        }
        if (total < expectedTotal) {
            return Float.POSITIVE_INFINITY;
        }

        float normalizedMax = (float) total / (float) expectedTotal;
        float maxIndividualVariance = 0.8f * normalizedMax;
        float totalVariance = 0.0f;
        for (int i = 0; i < threshold; i++) {
            int counter = observed[i];
            float scaledExpected = expected[i] * normalizedMax;
            float variance = counter > scaledExpected ? (float) counter - scaledExpected : scaledExpected - (float) counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
