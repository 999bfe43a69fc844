package datamatrix;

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

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import java.util.List;
import java.util.Map;

import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 */
public final class DataMatrixReader implements Reader {
  
  /**
   * One shared empty array serves as the corner points of every pure-barcode result.
   */
  public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  public final Decoder decoder = new Decoder();
  
  /**
   * Locates and decodes a Data Matrix barcode in an image.
   *
   * @param image image to be scanned
   * @param hints decoding hints, may be null
   * @return {@link Result} encapsulating results of decoding a barcode in the image
   * @throws NotFoundException if no Data Matrix Code can be found
   * @throws ChecksumException if a potential Data Matrix Code is found but does not pass its checksum
   * @throws FormatException if a Data Matrix Code is found but is invalid
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException, NotFoundException {
    
    DecoderResult decodedData;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE key matters; its value is never read. A pure image
    // skips detection, so the result carries no corner points.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractMatrix(image.getBlackMatrix());
      decodedData = decoder.decode(bits);
      points = NO_POINTS;
    } else {
      DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect();
      decodedData = decoder.decode(detectorResult.getBits());
      points = detectorResult.getPoints();
    }
    Result result = new Result(decodedData.getText(), decodedData.getRawBytes(), points, BarcodeFormat.DATA_MATRIX);
    List<byte[]> byteSegments = decodedData.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decodedData.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decodedData.getErrorsCorrected());
    // The symbology identifier is "]d" followed by the decoder's modifier.
    result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]d" + decodedData.getSymbologyModifier());
    
    return result;
  }
  
  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    return decode(image, null);
  }
  
  @Override
  public void reset() {
    // do nothing
  }
  
  /** 
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it.
   */
  public static BitMatrix extractMatrix(BitMatrix image) throws NotFoundException {
    // The corners of the bounding box of all set pixels; null means the image has no black pixel,
    // so there is nothing to read.
    int[] leftTopBlack = image.getTopLeftOnBit();
    int[] rightBottomBlack = image.getBottomRightOnBit();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = findModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Example: with left 10, right 109 and module size 5, the width is (109 - 10 + 1) / 5 = 20
    // modules. Integer division drops any partial module.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module.
    int nudge = moduleSize / 2;
    // Example: a module size of 5 gives a nudge of 2, so column x is sampled at left + 2 + 5x.
    top += nudge;
    left += nudge;
    
    // Now just read off the bits
    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + x * moduleSize, iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Measures the run of black pixels going right from the top-left black pixel. In a Data Matrix
   * symbol the top edge alternates black and white one module at a time, so this run is one module
   * wide.
   */
  public static int findModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
    int width = image.getWidth();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    while (x < width && image.get(x, y)) {
      x++;
    }
    // Reaching the right edge without meeting a white pixel means no module boundary was found.
    if (x == width) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = x - leftTopBlack[0];
    // Zero only when the starting pixel is not set.
    if (moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return moduleSize;
  }
  
}
