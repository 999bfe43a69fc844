package app.util;

public class ColorUtils {

    /**
     * Returns a new color with the specified alpha applied,
     *
     * @param color          the base color
     * @param alphaComponent the alpha value, between 0 and 255.
     * @return a new color with the specified alpha applied.
     */
    public static int withAlpha(int color, int alphaComponent) {
        if (alphaComponent < 0 || alphaComponent > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Replaces the top byte of an ARGB int, e.g. 0xFF336699 with 0x80 gives 0x80336699.
        return (color & 0x00ffffff) | (alphaComponent << 24);
    }

    /** Keep RGB and multiply alpha by factor. */
    public static int scaleAlpha(int color, float factor) {
        // The unsigned shift keeps alpha in 0..255; the product is truncated, and a result outside
        // 0..255 makes withAlpha throw.
        int a = (int) (((color & 0xff000000) >>> 24) * factor);
        return withAlpha(color, a);
    }
}
