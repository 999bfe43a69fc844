/*
 * Builds a string by repeating s count times.
 */
package app.ui;

public final class StringUtils {
    public static String repeat(String s, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count is negative: " + count);
        }

        final int len = s.length();
        // Returning here for count 0 means the division below never divides by zero.
        if (count == 0 || len == 0) {
            return "";
        } else if (count == 1) {
            return s;
        }

        // Checks for overflow without forming the product: for length 3 and a count of one
        // billion, Integer.MAX_VALUE divided by count is 2, which is less than 3, so it throws.
        if (s.length() > Integer.MAX_VALUE / count) {
            throw new OutOfMemoryError("Repeating " + s.length() + " bytes String " + count +
                    " times will produce a String exceeding maximum size.");
        }

        final StringBuilder sb = new StringBuilder(len * count);
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
