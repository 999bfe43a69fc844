package barcode;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

import java.util.Map;

/**
 * 读取码字，纠错后解析数据
 */
public final class CodeDecoder {
	/**
	 * One decoder over the codeword field is shared by every correctInterleaved call on this
	 * instance.
	 */
	public final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(
			GenericGF.MAXICODE_FIELD_64);

	/**
	 * 对从 offset 开始的码字做纠错并写回数据部分，返回 rsDecoder 的结果。
	 */
	public final int correctInterleaved(byte[] bytes, int offset, int dataLen, int n, int step)
			throws ChecksumException {
		// A block is dataLen data codewords followed by n check codewords, starting at offset.
		// Step 0 takes every codeword. Step 1 takes even positions and step 2 odd positions,
		// counted from offset, so each half holds (dataLen + n) / 2 values. Example: 84 + 40 = 124
		// codewords, and step 1 yields 62 values with 20 check words.
		int error_num = dataLen + n;
		int e2;
		
		if (step == 0) {
			e2 = 1;
		} else {
			e2 = 2;
		}
		int[] eccInts = new int[error_num / e2];

		for (int i = 0; i < error_num; i++) {
			//step==0时都取，step==1时取偶数，step==2时取奇数
			if (step == 0 || (i % 2) == (step - 1)) {
				// The mask turns signed bytes into values from 0 to 255.
				eccInts[i / e2] = bytes[i + offset] & 0xFF;
			}
		}

		int n2 = n / e2;
		try {
			int error_position = rsDecoder.decodeWithECCount(eccInts, n2);
			// 纠错后的数据写回 bytes
			for (int i = 0; i < dataLen; i++) {
				// Only data positions are written back; the check codewords in bytes keep their
				// received values.
				if ((step == 0) || (i % 2) == (step - 1)) {
					bytes[i + offset] = (byte) eccInts[i / e2];
				}
			}
			// decode adds this value to the total it reports as errors corrected.
			return error_position;
		} catch (ReedSolomonException ignored) {
			// Any decoder failure becomes a ChecksumException and stops the whole symbol.
			throw ChecksumException.getChecksumInstance();
		}
	}

	/**
	 * <p>
	 * Decodes the symbol represented by {@link BitMatrix} input.
	 * </p>
	 * 
	 * @param matrix
	 *            matrix of bits representing the symbol
	 * @param statusdata
	 *            decode hints, not used
	 * @return {@link DecoderResult} encapsulating the result of decoding a matrix
	 *         of bits
	 * @throws FormatException
	 *             if the mode is not supported
	 * @throws ChecksumException
	 *             if error correction fails
	 */
	public DecoderResult decode(BitMatrix matrix, Map<DecodeHintType, ?> statusdata)
			throws ChecksumException, FormatException {

		int errorNum = 0;
		byte[] cwArray = new MatrixBytesReader(matrix).readCodewords();
		// The header is 10 data plus 10 check codewords, not interleaved. It must be corrected
		// before the mode is read from cwArray[0]. statusdata is never read.
		errorNum += correctInterleaved(cwArray, 0, 10, 10, 0);
		
		// 第一个码字的低4位
		int modeMessage = cwArray[0] & 0xF;
		byte[] rawBytes;
		// Modes 2 to 4 use 84 data plus 40 check codewords from index 20, so cwArray needs at
		// least 144 entries. Each half is 62 values with 20 check words, and the output is 10 + 84
		// = 94 bytes.
		if (modeMessage == 2 || modeMessage == 3 || modeMessage == 4) {
			errorNum += correctInterleaved(cwArray, 20, 84, 40, 1);
			errorNum += correctInterleaved(cwArray, 20, 84, 40, 2);
			rawBytes = new byte[94];
		} else if (modeMessage == 5) {
			// Mode 5 has 68 data plus 56 check codewords, giving halves of 62 with 28 check words
			// each. The output is 10 + 68 = 78 bytes.
			errorNum += correctInterleaved(cwArray, 20, 68, 56, 1);
			errorNum += correctInterleaved(cwArray, 20, 68, 56, 2);
			rawBytes = new byte[78];
		} 
		else {
			// Any other mode is rejected before the main block is touched.
			throw FormatException.getFormatInstance();
		}

		// Header check codewords 10 to 19 are skipped, so rawBytes is the header data followed by
		// the main-block data.
		System.arraycopy(cwArray, 0, rawBytes, 0, 10);
		System.arraycopy(cwArray, 20, rawBytes, 10, rawBytes.length - 10);

		DecoderResult result = DataBlockParser.decode(rawBytes, modeMessage);
		result.setErrorsCorrected(errorNum);
		return result;
	}
}
