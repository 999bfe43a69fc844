/*
 * Does arithmetic on doubles through BigDecimal, parses strings into numbers with a zero or
 * default fallback, and formats values as plain strings with chosen scales, rounding modes and
 * T/B/M/K suffixes. Most display methods build on formatFixed, which truncates toward zero at a
 * fixed scale, and on trimTrailingZeros, which strips fractional zeros and a dangling dot. The
 * public, non-final thresholds thousand through trillion are shared by parseWithSuffix and every
 * abbreviation method, so changing one changes both parsing and display.
 */
package app.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/*
 * 数值精度运算、安全解析与格式化工具。
 */

public class NumberFormatUtils {

    /* ==================== 常量与格式模板 ==================== */

    public static double thousand = Math.pow(10, 3);
    public static double million = Math.pow(10, 6);
    public static double billion = Math.pow(10, 9);
    public static double trillion = Math.pow(10, 12);

    /**
     * The array index equals the number of fraction digits the pattern forces. formatWithPattern
     * uses it for 0 to 8 digits, and DecimalFormat then rounds with its default HALF_EVEN mode.
     */
    public static final String[] decimalPatterns = {
            "#", "#.0", "#.00", "#.000", "#.0000", "#.00000", "#.000000", "#.0000000", "#.00000000"
    };

    /* ==================== 精度安全运算（四则） ==================== */

    /** 安全加法，任一参数为 NaN 时返回 0。 */
    public static double add2(double v1, double v2) {
        if (Double.isNaN(v1) || Double.isNaN(v2)) return 0.0;
        // BigDecimal.valueOf goes through Double.toString, so 0.1 + 0.2 returns 0.3 instead of
        // 0.30000000000000004.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** 安全减法，任一参数为 NaN 时返回 0。 */
    public static double subtract2(double v1, double v2) {
        if (Double.isNaN(v1) || Double.isNaN(v2)) return 0.0;
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** 安全乘法，任一参数为 NaN 时返回 0。 */
    public static double multiply2(double v1, double v2) {
        if (Double.isNaN(v1) || Double.isNaN(v2)) return 0.0;
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 安全除法，除以 0 或 NaN 时返回 0。
     * 采用 BigDecimal，保留 10 位小数并使用 HALF_UP。
     */
    public static double divide2(double v1, double v2) {
        if (Double.isNaN(v1) || Double.isNaN(v2)) return 0.0;
        if (v2 == 0.0) return 0.0; // 防除零
        // The quotient is rounded HALF_UP to 10 places, so 2 / 3 gives 0.6666666667.
        return BigDecimal.valueOf(v1)
                .divide(BigDecimal.valueOf(v2), 10, RoundingMode.HALF_UP).doubleValue();
    }

    /* ==================== 安全解析（字符串 → 数值） ==================== */

    /** 安全转换为 double，无法解析时返回 0.0。 */
    public static double parseDoubleOrZero(String value) {
        try {
            // Any exception is caught, so null (NullPointerException) and malformed text both
            // return 0.0. Double.parseDouble also accepts "NaN", "Infinity" and surrounding
            // whitespace.
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** 安全转换为 int，无法解析时返回 0。 */
    public static int parseIntOrZero(String value) {
        try {
            // Integer.parseInt rejects decimals and values outside the int range, so "1.5" or
            // "3000000000" return 0.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 安全转换为 double，仅在字符串“非空”时解析；否则返回 0.0。 */
    public static double parseDoubleOrZeroIfNotEmpty(String value) {
        // TextUtils.isEmpty is true for both null and "", and both return 0.0 without parsing.
        if (TextUtils.isEmpty(value)) return 0.0;
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** 安全解析 BigDecimal 并转换为 double；为空或异常返回 0.0。 */
    public static double parseBigDecimal(String value) {
        if (TextUtils.isEmpty(value)) return 0.0;
        try {
            // Unlike Double.parseDouble, the BigDecimal constructor rejects "NaN", "Infinity" and
            // surrounding whitespace, so those inputs return 0.0 here.
            return new BigDecimal(value).doubleValue();
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** 以 Double.parseDouble 解析，为空或失败时返回 defaultValue。 */
    public static double parseDoubleOrDefault(String value, double defaultValue) {
        if (TextUtils.isEmpty(value)) return defaultValue;
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 简单快速判断字符串是否为数字（内部使用 Double.parseDouble 捕获异常）。
     */
    public static boolean isNumeric(String value) {
        try {
            // "NaN" and "Infinity" count as numeric here. Null returns false.
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将带单位的数字（K/M/B/%）解析为 double。
     * 例如："5.6B" -> 5.6e9；"3.2K" -> 3200；"45%" -> 0.45。解析失败返回 0.0。
     */
    public static double parseWithSuffix(String value) {
        // Plain numbers return at once. Otherwise the last character is taken as the unit. For
        // example, "3.2K" parses "3.2" and multiplies it by thousand to give 3200.
        if (isNumeric(value)) return Double.parseDouble(value);
        try {
            double num = Double.parseDouble(value.substring(0, value.length() - 1));
            if (value.endsWith("K") || value.endsWith("k")) return num * NumberFormatUtils.thousand;
            if (value.endsWith("M") || value.endsWith("m")) return num * NumberFormatUtils.million;
            if (value.endsWith("B") || value.endsWith("b")) return num * NumberFormatUtils.billion;
            if (value.endsWith("%")) return num * 0.01;
            // Reached for an unrecognised last character such as "5x". The whole string fails to
            // parse again and falls to 0.0. Empty or null input throws on substring or length and
            // also returns 0.0.
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /* ==================== 精度与缩放工具 ==================== */

    /** 计算乘以 10 多少次后不小于 1，例如 0.000123 -> 4。非正数、>=1 返回 0。 */
    public static int countLeadingDecimalZeros(double number) {
        if (number <= 0 || number >= 1) {
            return 0;
        }
        int count = 0;
        double temp = number;
        // Counts multiplications by 10 until the value reaches 1. For 0.000123 the steps are
        // 0.00123, 0.0123, 0.123, 1.23, which gives 4.
        while (temp < 1) {
            temp *= 10;
            count++;
        }
        return count;
    }

    /** 对齐到步长的整数倍显示（倍数向零取整），用于展示步长对齐后的值。 */
    public static String formatMultiple(double a, double b, int maxFractionDigits) {
        // The int cast truncates the ratio toward zero. divide2 returns 0 for b == 0, so a zero
        // step takes the c == 0 branch. For example, a=37, b=5 gives 7.4, then c=7, which formats
        // 35.0 as "35.00" at 2 digits.
        int c = (int) divide2(a, b);
        if (c == 0) {
            return formatPlainTrimmed(b); // 倍数为 0 时，回落为步长本身的无科学计数法字串
        } else {
            return formatFixed(c * b, maxFractionDigits);
        }
    }

    /**
     * 以 BigDecimal 将任意 a 对齐到步长 b 的“向下整数倍”（FLOOR）。
     * 示例：a=1e-5，b=1e-4 → 0；a=0.0001299，b=1e-4 → 0.0001
     * 注意：若 b<=0 或非法输入，降级为 (long) 的快速路径。
     */
    public static double floorToMultiple(double a, double b) {
        // 快速降级：b<=0 或非法输入
        if (b <= 0.0 || Double.isNaN(a) || Double.isInfinite(a)) {
            // b is ignored here, and a is cut to its whole part, so a=7.9, b=0 gives 7.0.
            return (long) a;
        }
        try {
            BigDecimal A = BigDecimal.valueOf(a);
            BigDecimal B = BigDecimal.valueOf(b);
            // 比值按 FLOOR 取整
            BigDecimal q  = A.divide(B, 0, RoundingMode.FLOOR);
            BigDecimal rv = q.multiply(B);
            return rv.doubleValue();
        } catch (Exception ex) {
            // 异常时退化为 double 直接计算
            return (long) (a / b) * b;
        }
    }



    /* ==================== 显示格式化（BigDecimal plain string） ==================== */

    /** 显示为 plain string，自动去尾零。 */
    public static String formatPlainTrimmed(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "";
        // toPlainString avoids exponent notation. 1.0E-7 becomes "0.00000010", which is trimmed to
        // "0.0000001".
        BigDecimal dec = BigDecimal.valueOf(value);
        String plain = dec.toPlainString();
        return trimTrailingZeros(plain);
    }

    /** plain string，不强制补零；最多 10 位小数。 */
    public static String formatPlain(double value) {
        // The "#" pattern has no grouping and no forced fraction digits. Fractions are rounded
        // HALF_EVEN to at most 10 places, so 1.23456789012 gives "1.2345678901". Separators follow
        // the default locale.
        DecimalFormat f = new DecimalFormat("#");
        f.setMaximumFractionDigits(10);
        return f.format(value);
    }

    /** 固定缩放显示（向下截断），例如 formatFixed(123.4, 2) -> "123.40"。 */
    public static String formatFixed(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "";
        // Non-zero magnitudes below 1e-18 return "0" whatever the scale, rather than a padded
        // "0.00".
        if (value != 0.0 && Math.abs(value) < 1e-18) return "0";
        // Scale is clamped: a negative scale becomes 2, and anything above 20 becomes 20.
        if (scale < 0) scale = 2;
        if (scale > 20) scale = 20;
        // DOWN truncates toward zero and pads to the scale. 123.4 at scale 2 gives "123.40", and
        // -1.239 gives "-1.23".
        return BigDecimal.valueOf(value)
                .setScale(scale, RoundingMode.DOWN)
                .toPlainString();
    }

    /** 固定 scale（DOWN），去尾零后返回。注意：值为 0 时返回 "0.00"。 */
    public static String formatFixedTrimmed(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "";
        if (scale < 0) scale = 2;
        // Zero, including -0.0, returns "0.00" untrimmed at any scale, while other values lose
        // their trailing zeros. For example, 1.5 at scale 4 becomes "1.5000", then "1.5".
        if (value == 0) return "0.00";
        return trimTrailingZeros(BigDecimal.valueOf(value)
                .setScale(scale, RoundingMode.DOWN)
                .toPlainString());
    }

    /** 固定 scale（UP），返回 plain string（例如 12.345→12.35）。 */
    public static String formatFixedUp(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "";
        if (scale < 0) scale = 2;
        // UP rounds away from zero, so -12.341 at scale 2 gives "-12.35".
        return BigDecimal.valueOf(value)
                .setScale(scale, RoundingMode.UP)
                .toPlainString();
    }

    /** 截断到指定小数位（DOWN），返回 double。 */
    public static double truncate(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0.0;
        if (decimals < 0) decimals = 2;
        // Truncation toward zero, so 1.239 at 2 decimals gives 1.23 and -1.239 gives -1.23.
        BigDecimal dec = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN);
        return dec.doubleValue();
    }

    public static String formatFixedHalfUp(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "";
        if (scale < 0) scale = 2;
        // HALF_UP applies to the decimal string from Double.toString, so 2.675 at scale 2 gives
        // "2.68".
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static double roundHalfUp(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0.0;
        if (decimals < 0) decimals = 2;
        // Rounds the same way as formatFixedHalfUp but returns a double, so 2.675 at 2 decimals
        // gives 2.68.
        BigDecimal dec = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
        return dec.doubleValue();
    }

    /** 与 formatFixedUp 等价。 */
    public static String formatFixedCeil(double value, int scale) {
        return formatFixedUp(value, scale);
    }

    /** UP fixed, return double. */
    public static double roundUp(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0.0;
        if (decimals < 0) decimals = 2;
        // Rounds away from zero, so 1.231 at 2 decimals gives 1.24.
        BigDecimal dec = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.UP);
        return dec.doubleValue();
    }

    /** 使用模式字符串格式化（decimals 不在 0~8 时改用 RoundingMode.DOWN），并规范以 "." 开头的输出。 */
    public static String formatWithPattern(double value, int decimals) {
        // Locale.ENGLISH fixes '.' as the decimal separator whatever the device locale. Outside 0
        // to 8 decimals, the instance keeps its default grouped pattern with at most three
        // fraction digits and truncates, so 1234.56789 gives "1,234.567".
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        if (decimals >= 0 && decimals < 9) {
            df.applyLocalizedPattern(decimalPatterns[decimals]);
        } else {
            df.setRoundingMode(RoundingMode.DOWN);
        }
        String result = df.format(value);
        // The "#.00" style patterns drop the integer zero. For example, 0.5 at 2 decimals formats
        // as ".50" and becomes "0.50", and -0.5 gives "-.50" and becomes "-0.50".
        if (result.startsWith(".")) {
            result = "0" + result; // 规范 0.xxx 形式
        } else if (result.startsWith("-.")) {
            result = "-0" + result.substring(1);
        }
        return result;
    }

    /**
     * 显示格式：去尾零后交由 StringUtils.addThousandsSeparators 处理。
     */
    public static String trimZerosForDisplay(String data) {
        if (data == null) return "";
        // Only strings with a dot after the first character are trimmed, so "1.500" becomes "1.5",
        // while "100" and ".50" stay as they are.
        if (data.indexOf(".") > 0) {
            data = data.replaceAll("0+?$", "");
            data = data.replaceAll("[.]$", "");
        }
        return StringUtils.addThousandsSeparators(data);
    }

    /** 去除数值字符串的尾零与小数点；无小数点则原样返回。 */
    public static String trimTrailingZeros(String data) {
        // The reluctant "0+?$" is anchored at the end, so it still removes every trailing zero.
        // "2.000" becomes "2.", then the dot is stripped to give "2".
        if (data == null) return "";
        if (data.indexOf(".") > 0) {
            data = data.replaceAll("0+?$", "");
            data = data.replaceAll("[.]$", "");
        }
        return data;
    }

    /* ==================== T/B/M/K 缩写显示 ==================== */

    /** 展示为 T/B/M/K，保留 4 位小数并去除尾零（小数部分），整数部分不加千分位。 */
    public static String formatShort(double amount, int defaultScale) {
        // Tiers are tested from largest to smallest on the absolute value, and the signed amount
        // is divided, so negatives get suffixes too. 1,234,567 becomes 1.234567, then "1.2345",
        // giving "1.2345M". Truncation means 999,999.9999 never rolls over to "1M".
        double absAmount = Math.abs(amount);
        if (absAmount >= trillion) {
            double v = amount / trillion;
            return trimTrailingZeros(formatFixed(v, 4)) + "T";
        } else if (absAmount >= billion) {
            double v = amount / billion;
            return trimTrailingZeros(formatFixed(v, 4)) + "B";
        } else if (absAmount >= million) {
            double v = amount / million;
            return trimTrailingZeros(formatFixed(v, 4)) + "M";
        } else if (absAmount >= thousand) {
            double v = amount / thousand;
            return trimTrailingZeros(formatFixed(v, 4)) + "K";
        }
        return formatFixed(amount, defaultScale);
    }

    public static String formatAbbreviated(double value, int defaultScale) {
        double abs = Math.abs(value);
        if (abs >= trillion) {
            // Two places are always kept with trailing zeros, so 1500 gives "1.50K". Values below
            // 1000 use defaultScale.
            return formatFixed(value / trillion, 2) + "T";
        }
        if (abs >= billion) {
            return formatFixed(value / billion, 2) + "B";
        }
        if (abs >= million) {
            return formatFixed(value / million, 2) + "M";
        }
        if (abs >= thousand) {
            return formatFixed(value / thousand, 2) + "K";
        }
        return formatFixed(value, defaultScale);
    }

    public static String formatAbbreviatedNoThousands(double value, int defaultScale) {
        // There is no K tier here, so 25,000 is shown in full at defaultScale.
        double abs = Math.abs(value);
        if (abs >= trillion) {
            return formatFixed(value / trillion, 2) + "T";
        } else if (abs >= billion) {
            return formatFixed(value / billion, 2) + "B";
        } else if (abs >= million) {
            return formatFixed(value / million, 2) + "M";
        } else {
            return formatFixed(value, defaultScale);
        }
    }

    /**
     * 更灵活的缩写显示：
     * - thousandScale/smallScale: scale when displaying in T/B/M/K or small numbers
     * - trimZeros: remove trailing zeros when displaying T/B/M/K
     */
    public static String formatAbbreviatedWithOptions(double value, int thousandScale, int smallScale, boolean trimZeros) {
        double abs = Math.abs(value);
        // trimZeros affects only the suffixed branches. For example, 2,000,000 with thousandScale
        // 2 gives "2M" when trimmed and "2.00M" when not. Values below 1000 keep their padding
        // either way.
        if (trimZeros) {
            if (abs >= trillion) {
                return trimTrailingZeros(formatFixed(value / trillion, thousandScale)) + "T";
            } else if (abs >= billion) {
                return trimTrailingZeros(formatFixed(value / billion, thousandScale)) + "B";
            } else if (abs >= million) {
                return trimTrailingZeros(formatFixed(value / million, thousandScale)) + "M";
            } else if (abs >= thousand) {
                return trimTrailingZeros(formatFixed(value / thousand, thousandScale)) + "K";
            } else {
                return formatFixed(value, smallScale);
            }
        } else {
            if (abs >= trillion) {
                return formatFixed(value / trillion, thousandScale) + "T";
            } else if (abs >= billion) {
                return formatFixed(value / billion, thousandScale) + "B";
            } else if (abs >= million) {
                return formatFixed(value / million, thousandScale) + "M";
            } else if (abs >= thousand) {
                return formatFixed(value / thousand, thousandScale) + "K";
            } else {
                return formatFixed(value, smallScale);
            }
        }
    }

}
