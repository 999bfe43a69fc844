package app.util;

import android.text.TextUtils;

import base.AppContextHolder;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {


    public static boolean isValidUsername(String targetText) {
        if (targetText == null || targetText.length() == 0) {
            return false;
        }
        /* ^: starting from begining
         * {5,32}: length 5 to 32
         * [a-zA-Z0-9_-]: include a to z, A to Z, 0 to 9, "_", and "-"
         * $: end of string
         */
        String regix = "^[a-zA-Z0-9_-]{5,32}$";
        return Pattern.matches(regix, targetText);
    }


    public static boolean isValidEmail(String targetText) {
        if (targetText == null || targetText.length() == 0) {
            return false;
        }
        // The address must end with a dot and 2 to 8 letters; the local part allows letters,
        // digits, _ + - and dots.
        String regix = "^([A-Za-z0-9_\\+\\-\\.])+\\@([A-Za-z0-9_\\-\\.])+\\.[A-Za-z]{2,8}$";
        return Pattern.matches(regix, targetText);

    }

    /**
     * Validate password (general)
     *
     * @param targetText string to validate
     * @return boolean: validation result
     */
    public static boolean isValidPassword(String targetText) {
        if (targetText == null || targetText.length() == 0) {
            return false;
        }
        // Needs a digit, a lowercase and an uppercase letter, and 8 to 30 characters with no line
        // breaks.
        String regix = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[A-Z]).{8,30}$";
        return Pattern.matches(regix, targetText);
    }

    /**
     * Validate strong password
     *
     * @param targetText string to validate
     * @return boolean: validation result
     */
    public static boolean isValidStrongPassword(String targetText) {
        if (targetText == null || targetText.length() == 0) {
            return false;
        }
        // Adds the need for one ASCII punctuation character from the listed set.
        String regix = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[A-Z])(?=.*[!\"#$%&'()*+,-./:;<=>?@\\[\\]^_`\\{|}~]).{8,30}$";
        return Pattern.matches(regix, targetText);
    }

    public static String replaceCommaWithDot(String text) {
        // Every comma is replaced, e.g. "1,5" becomes "1.5".
        return text.replace(',', '.');
    }

    /**
     * Null-safe string equality check.
     *
     * @param a first string (may be null)
     * @param b second string (may be null)
     * @return true if both are null, or both have same length and equals
     */
    public static boolean areEqual(String a, String b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        // The length check is only a shortcut; equals decides.
        if (a.length() != b.length()) return false;
        return a.equals(b);
    }

    /**
     * Safe String.format wrapper.
     * <p>
     * If formatting fails (e.g. mismatched placeholders / formatter),
     * this method will return the original {@code format} string instead
     * of throwing an exception.
     *
     * @param format format string (can be null)
     * @param args   format args (can be empty)
     * @return formatted string or {@code format} if formatting fails
     */
    public static String formatSafe(String format, Object... args) {
        try {
            // A null format also lands in the catch and returns null.
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    public static String formatWithLocale(Locale locale, String format, Object... args) {
        try {
            return String.format(locale, format, args);
        } catch (Exception e) {
            return format;
        }
    }

    /** Core grouping helper: insert separator after every interval chars. */
    public static String insertSeparatorEvery(String input, int interval, String sep) {
        // No separator follows the last character, e.g. "1234567" with 3 and "," gives
        // "123,456,7"; an interval of 0 throws ArithmeticException.
        char[] chars = input.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            if ((i + 1) % interval == 0) {
                sb.append(chars[i]);
                if (i != chars.length - 1) {
                    sb.append(sep);
                }
            } else {
                sb.append(chars[i]);
            }
        }
        return sb.toString();
    }

    public static String groupDigits(String number, int groupSize, String separator) {
        // Reversing makes the groups count from the right, e.g. "1234567" becomes "1,234,567".
        String reversed = reverseString(number);
        String grouped = insertSeparatorEvery(reversed, groupSize, separator);
        return reverseString(grouped);
    }

    public static String formatRoundedWithSeparators(double value, int decimals) {
        String fixed = NumberFormatUtils.formatFixed(value, decimals);
        return addThousandsSeparators(fixed);
    }

    /** Insert thousands separators. */
    public static String addThousandsSeparators(String numStr) {
        if (TextUtils.isEmpty(numStr)) return numStr;


        String sign = "";
        String s = numStr;
        // The sign is set aside so it is not grouped as a digit, e.g. "-1234.5" becomes
        // "-1,234.5".
        if (s.startsWith("-")) {
            sign = "-";
            s = s.replaceFirst("-", "");
        }

        // Only the integer part is grouped; the fraction is kept as it is.
        String[] parts = s.split("\\.");
        if (parts != null && parts.length >= 2) {
            return sign + groupDigits(parts[0], 3, ",") + "." + parts[1];
        }

        return sign + groupDigits(s, 3, ",");
    }


    public static String formatTruncatedWithSeparators(double value, int decimals) {
        String fixed = NumberFormatUtils.formatFixed(value, decimals);
        return addThousandsSeparators(fixed);
    }

    public static String formatCeiledWithSeparators(double value, int decimals) {
        String fixed = NumberFormatUtils.formatFixedCeil(value, decimals);
        return addThousandsSeparators(fixed);
    }

    public static String formatHms(long ms) {
        if (ms < 0) {
            return "00:00:00";
        }
        long totalSeconds = ms / 1000;
        // Hours are not capped at 24, e.g. 90061000 ms gives "25:01:01".
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds % 3600) / 60);
        int seconds = (int) (totalSeconds % 60);

        return String.format("%s:%s:%s", padTwoDigits(hours), padTwoDigits(minutes), padTwoDigits(seconds));
    }

    /** "DD days HH:mm:ss" countdown string. */
    public static String formatDaysHms(long ms) {
        if (ms < 0) {
            return "00 days 00:00:00";
        }

        long totalSeconds = ms / 1000;
        // E.g. 90061000 ms gives "01 days 01:01:01".
        int days = (int) (totalSeconds / 86400);
        int hours = (int) ((totalSeconds % 86400) / 3600);
        int minutes = (int) ((totalSeconds % 3600) / 60);
        int seconds = (int) (totalSeconds % 60);
        return String.format("%s days %s:%s:%s", padTwoDigits(days), padTwoDigits(hours), padTwoDigits(minutes), padTwoDigits(seconds));

    }

    /** Load resource then formatSafe. */
    public static String formatResource(int resId, Object... args) {
        // Falls back to the raw resource text when the arguments do not fit.
        return formatSafe(AppContextHolder.getContext().getString(resId), args);
    }

    /** Zero-pad to 2 digits. */
    public static String padTwoDigits(int value) {
        // 5 -> "05", 12 -> "12", 100 -> "100"
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /** True if any value is null/empty/blank. */
    public static boolean anyBlank(String... values) {
        // Passing no values at all also counts as blank.
        if (values == null || values.length == 0) {
            return true;
        }
        for (String v : values) {
            if (isBlank(v)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlank(String s) {
        // trim drops every character up to U+0020, so control characters also count as blank.
        return s == null || s.isEmpty() || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.isEmpty() && !s.trim().isEmpty();
    }

    /** Safe parse double, returns defaultValue on failure. Logs stack trace. */
    public static double parseDoubleOr(String text, double defaultValue) {
        try {
            // Double.valueOf also accepts "NaN", "Infinity" and surrounding whitespace, but not a
            // decimal comma.
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }


    /** Remove "," characters from string. */
    public static String removeCommas(String text) {
        // replaceAll takes a regex, but "," has no special meaning in one.
        return text.replaceAll(",", "");
    }

    public static String reverseString(String s) {
        // StringBuilder.reverse keeps surrogate pairs in order, so emoji survive reversing.
        return new StringBuilder(s).reverse().toString();
    }

    public static String formatNumber(double input, boolean isThousand) {

        //最多展示12位小数
        NumberFormat numberFormat = NumberFormat.getInstance();
        // Separators follow the default locale, and NumberFormat rounds half-even.
        numberFormat.setGroupingUsed(isThousand);
        numberFormat.setMaximumFractionDigits(12);

        return numberFormat.format(input);
    }


    public static String formatNumberWithDigits(double input, boolean isThousand, int digits) {

        //最多展示digits位小数
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(isThousand);
        numberFormat.setMaximumFractionDigits(digits);
        return numberFormat.format(input);
    }
}
