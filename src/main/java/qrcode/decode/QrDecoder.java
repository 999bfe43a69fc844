package qrcode.decode;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

import java.util.Map;

/**
 * <p>The main class which implements QR Code decoding -- as opposed to locating and extracting
 * the QR Code from an image.</p>
 *
 * 实现 QR 码解码的主类 - 与从图像中定位和提取 QR 码相反。
 */
public final class QrDecoder {


    /**
     * QR error correction works over GF(256); one decoder is reused for every block.
     */
    public final ReedSolomonDecoder rsDecoder;

    public QrDecoder() {
        rsDecoder = new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);
    }

    /**
     * <p>Decodes a QR Code represented as a {@link BitMatrix}. A 1 or "true" is taken to mean a black module.</p>
     *
     * @param bits booleans representing white/black QR Code modules
     * @return text and bytes encoded within the QR Code
     * @throws FormatException if the QR Code cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    public DecoderResult decode(BitMatrix bits, Map<DecodeHintType, ?> hints)
            throws FormatException, ChecksumException {

        // Construct a parser and read version, error-correction level
        //构造解析器并读取版本、纠错级别
        BitMatrixParser parser = new BitMatrixParser(bits);
        // Exactly one of these is set when the first pass fails. Any other exception, and a
        // FormatException from the parser constructor, propagates at once.
        FormatException fe = null;
        ChecksumException ce = null;

        try {

            // 先按正常方向解码，记录异常，镜像解码也失败时抛出
            return decodeParser(parser, hints);

        } catch (FormatException e) {
            fe = e;
        } catch (ChecksumException e) {
            ce = e;
        }

        try {


            // Decoding didn't work, try mirrored: 解码不起作用，请尝试镜像：
            parser.unmaskBits();
            parser.setMirror(true);
            // Re-read version and format information mirrored 按镜像重新读取版本和格式信息
            parser.readVersion();
            // These reads must come before mirror(). Their results are cached, and reading again
            // after mirror() with the flag still set would swap coordinates twice.
            parser.readFormatInformation();
            // Mirror the matrix 镜像矩阵
            parser.mirror();
            // Should decoded as well now 现在也应该解码
            DecoderResult result = decodeParser(parser, hints);
            // Marks the result as coming from a mirrored symbol, so its points can be reordered.
            result.setOther(new PointSwapper(true));
            return result;

        } catch (FormatException | ChecksumException e) {
            // 镜像解码也失败时，抛出第一次解码的异常
            if (fe != null) {
                // The first pass's exception is reported, a FormatException taking precedence over
                // a ChecksumException.
                throw fe;
            }
            throw ce;
        }
    }

    /**
     * Reads the codewords through the parser, corrects errors and decodes the data.
     */
    public final DecoderResult decodeParser(BitMatrixParser parser, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException {

        Version version = parser.readVersion();

        //获取纠错等级
        ErrorCorrectionLevel ecLevel = parser.readFormatInformation().getErrorCorrectionLevel();

        //获取码字
        // Read codewords
        byte[] codewords = parser.readCodewords();

        // Blocks are corrected separately; only their data bytes are joined, in block order, for
        // the stream parser.
        DataBlock[] dataBlocks = DataBlock.splitIntoBlocks(codewords, version, ecLevel);

        int i, numDataCodewords = 0;
        for (DataBlock dataBlock : dataBlocks) {
            numDataCodewords += dataBlock.getNumDataCodewords();
        }

        byte[] allCodewords = new byte[numDataCodewords];
        int allCodewordsOffset = 0;

        int totalByteErrorsCorrected = 0;
        // 纠正每个块。
        for (DataBlock dataBlock : dataBlocks) {

            byte[] codewordBytes = dataBlock.getCodewords();
            int numDataCodewordsValue = dataBlock.getNumDataCodewords();
            int currentCorrected = correctErrors(codewordBytes, numDataCodewordsValue);
            totalByteErrorsCorrected += currentCorrected;

            for (i = 0; i < numDataCodewordsValue; i++, allCodewordsOffset++) {
                allCodewords[allCodewordsOffset] = codewordBytes[i];
            }
        }

        DecoderResult result = DataStreamParser.decode(allCodewords, version, ecLevel, hints);
        result.setErrorsCorrected(totalByteErrorsCorrected);
        return result;
    }

    /**
     * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
     * correct the errors in-place.</p>
     *
     * @param codewordBytes data and error correction codewords
     * @param numDataCodewords number of codewords that are data bytes
     * @return number of errors corrected
     * @throws ChecksumException if error correction fails
     */
    public final int correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
        int[] codewordsInts = new int[codewordBytes.length];
        for (int i = 0; i < codewordBytes.length; i++) {
            // Java bytes are signed, and masking gives values in 0..255; e.g. (byte) 0xF0 is -16
            // and becomes 240.
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        int errorCount;
        try {
            // The second argument is the number of error-correction codewords, e.g. 26 - 16 = 10
            // for a 26-byte block with 16 data bytes.
            errorCount = rsDecoder.decodeWithECCount(codewordsInts, codewordBytes.length - numDataCodewords);
        } catch (ReedSolomonException rsce) {
            throw ChecksumException.getChecksumInstance();
        }
        // Copy back into array of bytes -- only need to worry about the bytes that were data
        // We don't care about errors in the error-correction codewords
        for (int i = 0; i < numDataCodewords; i++) {
            codewordBytes[i] = (byte) codewordsInts[i];
        }
        return errorCount;
    }

}
