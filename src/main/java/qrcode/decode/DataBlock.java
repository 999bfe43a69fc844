package qrcode.decode;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

/**
 * One block of codewords: its data codewords first, then its error-correction codewords.
 */
public final class DataBlock {

  public final int numDataCodewords;
  public final byte[] codewords;

  public DataBlock(int numDataCodewords, byte[] codewords) {
    this.numDataCodewords = numDataCodewords;
    this.codewords = codewords;
  }

  /**
   * <p>When QR Codes use multiple data blocks, they are actually interleaved.
   *
   * 当 QR 码使用多个数据块时，它们实际上是交错的。
   *
   * That is, the first byte of data block 1 is followed by the first byte of
   * data block 2, and so on.
   *
   * 也就是说，数据块 1 的第一个字节之后是数据块 2 的第一个字节，依此类推。
   *
   * This method de-interleaves the raw codewords into data blocks.
   *
   * 该方法把原始码字拆回各个数据块。
   * </p>
   */
  public static DataBlock[] splitIntoBlocks(byte[] rawCodewords, Version v, ErrorCorrectionLevel ecLevel) {

    // Throws IllegalArgumentException when the raw length does not match the version's total.
    if (rawCodewords.length != v.getTotalCodewords()) {
      throw new IllegalArgumentException();
    }
    // Figure out the number and size of data blocks used by this version and
    // error correction level
    // 确定此版本和错误校正级别所使用的数据块的数量和大小
    Version.ECBlocks ecBlocks = v.getECBlocksForLevel(ecLevel);

    // First count the total number of data blocks
    // 首先统计数据块总数
    int totalBlocks = 0;
    Version.ECB[] ecBlockArray = ecBlocks.getECBlocks();
    for (Version.ECB ecBlock : ecBlockArray) {
      totalBlocks += ecBlock.getCount();
    }

    // Now establish DataBlocks of the appropriate size and number of data codewords
    // 现在建立合适大小和数量的 DataBlock 数据码字
    DataBlock[] result = new DataBlock[totalBlocks];
    int numResultBlocks = 0;
    for (Version.ECB ecBlock : ecBlockArray) {
      for (int i = 0; i < ecBlock.getCount(); i++) {
        int numDataCodewords = ecBlock.getDataCodewords();
        int numBlockCodewords = ecBlocks.getECCodewordsPerBlock() + numDataCodewords;
        result[numResultBlocks++] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
      }
    }

    // All blocks have the same amount of data, except that the last n
    // (where n may be 0) have 1 more byte. Figure out where these start.
    // 所有块都具有相同的数据量，除了最后 n 个（其中 n 可能为 0）多 1 个字节。找出它们从哪里开始。
    int shorterBlocksTotalCodewords = result[0].codewords.length;
    // Scans back to the last block as long as block 0. This relies on the shorter groups being
    // listed first. If all blocks are equal, the start ends at result.length and no block gets an
    // extra byte.
    int longerBlocksStartAt = result.length - 1;
    while (longerBlocksStartAt >= 0) {
      int numCodewords = result[longerBlocksStartAt].codewords.length;
      if (numCodewords == shorterBlocksTotalCodewords) {
        break;
      }
      longerBlocksStartAt--;
    }
    longerBlocksStartAt++;

    int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.getECCodewordsPerBlock();
    int rawCodewordsOffset = 0;
    // For example, with blocks of 33, 33, 34 and 34 codewords and 18 EC each, the first 60 raw
    // bytes fill data indices 0..14 round-robin. The next 2 go to index 15 of blocks 2 and 3. The
    // last 72 are EC bytes, stored from index 15 in short blocks and from 16 in long ones.
    for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
      }
    }
    for (int j = longerBlocksStartAt; j < numResultBlocks; j++) {
      result[j].codewords[shorterBlocksNumDataCodewords] = rawCodewords[rawCodewordsOffset++];
    }
    int max = result[0].codewords.length;
    for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        int iOffset = j < longerBlocksStartAt ? i : i + 1;
        result[j].codewords[iOffset] = rawCodewords[rawCodewordsOffset++];
      }
    }
    return result;
  }

  public byte[] getCodewords() { return codewords; }

  public int getNumDataCodewords() { return numDataCodewords; }

}
