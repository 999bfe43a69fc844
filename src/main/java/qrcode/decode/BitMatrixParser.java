package qrcode.decode;

import com.google.zxing.FormatException;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.common.BitMatrix;

/**
 * <p>Reads version, format information and codewords from a QR Code {@link BitMatrix}.
 * 从QR码的位矩阵中读取版本、格式信息和码字。</p>
 */
public final class BitMatrixParser {

    /**
     * The matrix is unmasked and mirrored in place, so its contents depend on which of those calls
     * have already run.
     */
    public final BitMatrix bitMatrix;
    /**
     * Version and format information are cached here after the first successful read; setMirror
     * clears both.
     */
    public Version version;
    public FormatInformation formatInfo;
    /**
     * When true, accumulateBit reads (j, i) instead of (i, j), so format and version bits come
     * from the transposed grid without changing the matrix.
     */
    public boolean mirrored;

    /**
     * @param bitMatrix {@link BitMatrix} to parse
     * @throws FormatException if dimension is not >= 21 and 1 mod 4
     */
    public BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
        int dimension = bitMatrix.getHeight();
        // A symbol is 17 + 4 * version modules wide, so valid heights are 21, 25, 29 and so on: at
        // least 21 and 1 mod 4.
        if (dimension < 21 || (dimension & 0x03) != 1) {
            throw FormatException.getFormatInstance();
        }
        this.bitMatrix = bitMatrix;
    }

    /**
     * @param i bit to extract 要提取的位
     * @param j bit to extract
     * @param res previous bit array to set new bit on 在其上设置新位的上一个位阵列
     * @return bit array with bit i, j set
     */
    public final int accumulateBit(int i, int j, int res){
        // The new bit goes in at the lowest position, so the first bit read ends up most
        // significant.
        if(mirrored?bitMatrix.get(j, i) : bitMatrix.get(i, j)){
            return (res << 1) | 0x1;
        }
        return res << 1;
    }

    /**
     * Mirrors the bit matrix in place along its main diagonal.
     */
    public void mirror() {
        // Only pairs with y > x are visited, so each off-diagonal pair is handled once; flipping
        // both cells when they differ is the same as swapping them.
        for (int x = 0; x < bitMatrix.getWidth(); x++) {
            for (int y = x + 1; y < bitMatrix.getHeight(); y++) {
                if (bitMatrix.get(x, y) != bitMatrix.get(y, x)) {
                    bitMatrix.flip(y, x);
                    bitMatrix.flip(x, y);
                }
            }
        }
    }

    /**
     * <p>Extracts the data region from a {@link BitMatrix} that contains
     * error correction information.</p>
     *
     * @return data region as byte array in module order
     * @throws FormatException if the QR Code cannot be properly decoded
     */
    public byte[] readCodewords() throws FormatException {
        FormatInformation formatInfo = readFormatInformation();
        Version version = readVersion();
        DataMask dataMask = DataMask.values()[formatInfo.getDataMask()];
        int dimension = bitMatrix.getHeight();
        // Unmasks in place. Calling unmaskBits later with the same format information applies the
        // mask again and restores the matrix as it was read.
        dataMask.unmaskBitMatrix(bitMatrix, dimension);

        BitMatrix functionPattern = version.buildFunctionPattern();

        int codewords = 0;
        int bitMask = 0;
        int column = dimension - 1;
        boolean direction = true;//方向
        byte[] result = new byte[version.getTotalCodewords()];
        int resultOffset = 0;
        // Columns are read in pairs from the right edge leftward, the right column of each pair
        // first; x stays above 0, so x - 1 is never negative.
        for (int x = column; x > 0; x -= 2) {
            if (x == 6) {
                // Skip whole column with vertical alignment pattern;
                // saves time and makes the other code proceed more cleanly
                x--;
            }
            // Read alternatingly from bottom to top then top to bottom
            for (int j = 0; j < dimension; j++) {
                // The first pair is read bottom to top, and the direction then alternates with
                // each pair.
                int y = direction ? dimension - 1 - j : j;
                for (int i = 0; i < 2; i++) {
                    // Ignore bits covered by the function pattern
                    if (!functionPattern.get(x - i, y)) {
                        // Read a bit
                        bitMask++;
                        codewords <<= 1;
                        if (bitMatrix.get(x - i, y)) {
                            codewords |= 1;
                        }
                        // If we've made a whole byte, save it off
                        if (bitMask == 8) {
                            result[resultOffset++] = (byte) codewords;
                            bitMask = 0;
                            codewords = 0;
                        }
                    }
                }
            }
            direction ^= true; // direction = !direction
        }

        // Bits left over after the last whole byte are dropped. Fewer complete bytes than the
        // version's codeword count means the grid was misread.
        if (resultOffset != version.getTotalCodewords()) {
            throw FormatException.getFormatInstance();
        }
        return result;
    }

    /**
     * 获取单独复制的格式信息。
     */
    public FormatInformation readFormatInformation() throws FormatException {
        // Returns the cached copy; setMirror must clear it before a read with swapped coordinates.
        if (formatInfo != null) {
            return formatInfo;
        }
        // Read top-left format info bits
        int formatInfoBits1 = 0;
        // The first copy has 15 bits: six along row 8, then (7,8), (8,8) and (8,7), then six down
        // column 8, skipping index 6 both ways.
        for (int i = 0; i < 6; i++) {
            formatInfoBits1 = accumulateBit(i, 8, formatInfoBits1);
        }
        // .. and skip a bit in the timing pattern ...
        formatInfoBits1 = accumulateBit(7, 8, formatInfoBits1);
        formatInfoBits1 = accumulateBit(8, 8, formatInfoBits1);
        formatInfoBits1 = accumulateBit(8, 7, formatInfoBits1);
        // .. and down
        for (int j = 5; j >= 0; j--) {
            formatInfoBits1 = accumulateBit(8, j, formatInfoBits1);
        }

        // Read the second copy of the format info bits
        int formatInfoBits2 = 0;
        int dimension = bitMatrix.getHeight();

        int jMin = dimension - 7;
        // The second copy is 7 bits up column 8 from the bottom, then 8 bits along row 8 at the
        // right edge, again 15 in total.
        for (int j = dimension - 1; j >= jMin; j--) {
            formatInfoBits2 = accumulateBit(8, j, formatInfoBits2);
        }
        for (int i = dimension - 8; i < dimension; i++) {
            formatInfoBits2 = accumulateBit(i, 8, formatInfoBits2);
        }
        this.formatInfo = FormatInformation.decodeFormatInformation(formatInfoBits1, formatInfoBits2);
        // A null result is treated as unreadable format information.
        if (formatInfo == null) {
            throw FormatException.getFormatInstance();
        }
        return formatInfo;
    }


    /**
     * <p>Reads version information from one of its two locations within the QR Code.</p>
     *
     * @return {@link Version} encapsulating the QR Code's version
     * @throws FormatException if both version information locations cannot be parsed as
     *                         the valid encoding of version information
     */
    public Version readVersion() throws FormatException {

        if (version != null) {
            return version;
        }

        int dimension = bitMatrix.getHeight();

        // This inverts the size rule, e.g. 45 modules gives (45 - 17) / 4 = 7. Versions up to 6
        // follow from the size alone and are returned without caching.
        int provisionalVersion = (dimension - 17) / 4;
        if (provisionalVersion <= 6) {
            return Version.getVersionForNumber(provisionalVersion);
        }

        // Read top-right version info: 3 wide by 6 tall
        //阅读右上角的版本信息：3 宽 6 高
        int versionBits = 0;
        // Each copy is 6 x 3 = 18 bits, taken from indices dimension - 11 to dimension - 9.
        int ijMin = dimension - 11;
        for (int j = 5; j >= 0; j--) {
            for (int i = dimension - 9; i >= ijMin; i--) {
                versionBits = accumulateBit(i, j, versionBits);
            }
        }
        Version theParsedVersion = Version.decodeVersionInformation(versionBits);
        // The decoded version must also match the measured size; otherwise the other copy is
        // tried.
        if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
            this.version = theParsedVersion;
            return theParsedVersion;
        }

        // Hmm, failed. Try bottom left: 6 wide by 3 tall
        //嗯，失败了。尝试左下角：6 宽 3 高
        versionBits = 0;
        for (int i = 5; i >= 0; i--) {
            for (int j = dimension - 9; j >= ijMin; j--) {
                versionBits = accumulateBit(i, j, versionBits);
            }
        }
        theParsedVersion = Version.decodeVersionInformation(versionBits);
        if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
            this.version = theParsedVersion;
            return theParsedVersion;
        }
        throw FormatException.getFormatInstance();
    }

    /**
     * <p>Unmasks the BitMatrix.</p>
     */
    public void unmaskBits() {
        // Without format information the mask is unknown, so the matrix is left as is.
        if (formatInfo == null) {
            return; // We don't know how to unmask, so do nothing
        }
        DataMask dataMask = DataMask.values()[formatInfo.getDataMask()];
        int dimension = bitMatrix.getHeight();
        dataMask.unmaskBitMatrix(bitMatrix, dimension);
    }

    public void setMirror(boolean mirror) {
        // Cached results were read with the old orientation and must be read again. The matrix
        // itself is not transposed here; mirror does that.
        this.version = null;
        this.formatInfo = null;
        this.mirrored = mirror;
    }

}
