/*
 * Expands ${...} placeholders in a text template into HTML span fragments built from a string map.
 * renderTemplate finds each placeholder and passes its inner text to renderField. renderField
 * looks up the key, converts the value by an optional type, applies a chain of formatting and
 * decoration functions, adds a currency, escapes the text and wraps it with buildStyledSpan. Text
 * outside placeholders is copied as is, and a placeholder whose key is absent renders as an empty
 * string.
 */
package app.ui;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 模板格式化器（支持 appLink）
 */
public class TemplateRenderer {

    /**
     * The lazy match ends at the first closing brace, so "${a}${b}" yields two fields, "a" and
     * "b".
     */
    public static final Pattern placeholderPattern = Pattern.compile("\\$\\{(.+?)\\}");
    /**
     * Group 1 is the function name. Group 2 is the text in parentheses, or null when there are
     * none.
     */
    public static final Pattern functionPattern = Pattern.compile("(\\w+)(?:\\((.*?)\\))?");

    // ---------------- 渲染字段 ----------------
    public static String renderField(String path, Map<String, String> source) {
        // A path reads "key:Type|f1(arg)->f2(arg)". The limit of 2 keeps any later "|" inside the
        // function text.
        String[] parts = path.split("\\|", 2);
        String[] typePart = parts[0].trim().split(":");
        String key = typePart[0].trim();
        // Without a type the value stays a string. Types other than Long, Decimal and Timestamp
        // also leave it a string.
        String type = typePart.length > 1 ? typePart[1].trim() : "String";

        Object rawValue = source.get(key);
        if (rawValue == null) return "";

        Object value = convertType(rawValue, type);
        List<String> funcs = new ArrayList<>();
        if (parts.length > 1) {
            for (String f : parts[1].split("->")) funcs.add(f.trim());
        }

        String formatted = String.valueOf(value);
        String currency = "";
        String currencyPosition = "prefix";
        String style = "";
        String webLink = "";
        String appLink = "";

        // Functions run in order, and each formatter works on the converted value, not on the
        // previous result, so the last formatter in the chain wins. For example,
        // "decimals(2)->percent(1)" gives only the percent output. Names not listed below are
        // ignored.
        for (String f : funcs) {
            Matcher m = functionPattern.matcher(f);
            if (!m.find()) continue;
            String name = m.group(1);
            String arg = m.group(2);

            switch (name) {
                case "percent":
                    // A numeric function written without parentheses passes a null arg, and
                    // Integer.parseInt then throws; the exception leaves renderTemplate.
                    formatted = formatPercent(value, Integer.parseInt(arg));
                    break;
                case "decimals":
                    formatted = formatDecimals(value, Integer.parseInt(arg));
                    break;
                case "grouping":
                    formatted = formatGrouping(value, Integer.parseInt(arg));
                    break;
                case "compact":
                    formatted = compactNumber(value, Integer.parseInt(arg));
                    break;
                case "format":
                    formatted = formatDate(value, arg);
                    break;
                case "currency":
                    currency = arg;
                    break;
                case "currencyPosition":
                    // Only "suffix", in any case, appends the currency; any other position
                    // prefixes it.
                    currencyPosition = arg.toLowerCase();
                    break;
                case "style":
                    style = arg;
                    break;
                case "webLink":
                    // webLink arguments get source values substituted, while appLink is used
                    // literally.
                    webLink = replaceVariables(arg, source);
                    break;
                case "appLink":
                    appLink = arg;
                    break;
            }
        }

        // With the formatted text "12.3" and currency "$", the default prefix position gives
        // "$12.3".
        if (!currency.isEmpty()) {
            if ("suffix".equals(currencyPosition)) {
                formatted += currency;
            } else {
                formatted = currency + formatted;
            }
        }

        // The currency is added before escaping, so its characters are escaped along with the
        // number.
        return buildStyledSpan(escapeHtml(formatted), style, webLink, appLink);
    }

    /**
     * Replaces the five characters significant in HTML text and attributes with entities; null
     * becomes "".
     */
    private static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // ---------------- 构建样式 ----------------
    public static String buildStyledSpan(String text, String style, String webLink, String appLink) {
        // The style always starts with white text, and a caller style is appended after it. Under
        // CSS rules, a later color declaration overrides the white.
        StringBuilder sb = new StringBuilder("<span");

        String safeStyle = "color:#FFFFFF;";
        if (style != null && !style.isEmpty()) safeStyle += style;

        // Quotes in the style become &quot;, so they stay inside the attribute value.
        sb.append(" style=\"").append(escapeHtml(safeStyle)).append("\"");
        sb.append(">");

        // A link is built when either part is non-empty, and the missing part is left blank after
        // its "=".
        if ((webLink != null && !webLink.isEmpty()) || (appLink != null && !appLink.isEmpty())) {
            String safeWeb = webLink == null ? "" : webLink;
            String safeApp = appLink == null ? "" : appLink;

            // action://start?web=xxx&app=yyy
            String link = String.format("action://start?web=%s&app=%s", safeWeb, safeApp);

            // Escaping turns the "&" separator into "&amp;", which the HTML parser reads back as
            // "&".
            sb.append("<a href=\"").append(escapeHtml(link)).append("\"")
                    .append(" style=\"text-decoration:underline;\">")
                    .append(text)
                    .append("</a>");
        } else {
            // The text is inserted unescaped here; renderField escapes it before calling, and
            // other callers must do the same.
            sb.append(text);
        }

        sb.append("</span>");
        return sb.toString();
    }


    // ---------------- 类型转换 ----------------
    public static Object convertType(Object value, String type) {
        // Long returns a Long object. Decimal and Timestamp return plain strings, so "1E+3"
        // becomes "1000". A parse failure falls back to the original string.
        String valueStr=String.valueOf(value);
        try {
            switch (type) {
                case "Long":
                    return Long.parseLong(valueStr);
                case "Decimal":
                case "Timestamp":
                    return new BigDecimal(valueStr).toPlainString();
                case "String":
                default:
                    return valueStr;
            }
        } catch (Exception e) {
        }
        return valueStr;
    }

    // ---------------- 精度处理 ----------------
    public static String formatDecimals(Object value, int decimals) {
        // Uses HALF_UP: 2.345 with decimals=2 gives "2.35". A non-numeric value throws out of
        // renderTemplate.
        return new BigDecimal(value.toString()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 1234567.891 with decimals=2 gives "1,234,567.89". Separators follow the default locale, and
     * decimals <= 0 drops the fraction.
     */
    public static String formatGrouping(Object value, int decimals) {
        // For 2 decimals the pattern is "#,##0.00". DecimalFormat rounds HALF_EVEN, unlike the
        // HALF_UP formatters here, so 0.125 gives "0.12".
        DecimalFormat df = new DecimalFormat("#,##0" + (decimals > 0 ? "." + StringUtils.repeat("0", decimals) : ""));
        return df.format(new BigDecimal(value.toString()));
    }

    /**
     * The input is a ratio: 0.1234 with decimals=1 gives "12.3%".
     */
    public static String formatPercent(Object value, int decimals) {
        BigDecimal b = new BigDecimal(value.toString()).multiply(new BigDecimal("100"));
        return b.setScale(decimals, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    /**
     * 1500000 with decimals=1 gives "1.5M", and 2500 with decimals=0 gives "3K". Values below 1000,
     * negatives included, are returned unchanged.
     */
    public static String compactNumber(Object value, int decimals) {
        BigDecimal b = new BigDecimal(value.toString());
        // The thresholds use >=, so rounding can reach the next unit: 999999 with decimals=1 gives
        // "1000.0K".
        if (b.compareTo(new BigDecimal("1000000")) >= 0)
            return b.divide(new BigDecimal("1000000"), decimals, RoundingMode.HALF_UP) + "M";
        if (b.compareTo(new BigDecimal("1000")) >= 0)
            return b.divide(new BigDecimal("1000"), decimals, RoundingMode.HALF_UP) + "K";
        return b.toString();
    }

    public static String formatDate(Object value, String pattern) {
        // A null value or empty pattern returns the value unchanged as a string.
        if (value == null || pattern == null || pattern.isEmpty()) return String.valueOf(value);
        try {
            long ts;
            // Only the Long type reaches this branch, because convertType returns Decimal and
            // Timestamp values as strings.
            if (value instanceof Number) ts = ((Number) value).longValue();
            else {
                String s = value.toString();
                // The value is read as epoch milliseconds, and a fractional string is truncated,
                // so "1700000000000.9" uses 1700000000000.
                ts = s.contains(".") ? new BigDecimal(s).longValue() : Long.parseLong(s);
            }
            // Curly single quotes become ASCII apostrophes, which SimpleDateFormat treats as
            // quotes around literal text.
            String javaPattern = pattern.replace('‘', '\'').replace('’', '\'');
            // The English locale fixes month and day names; the time zone stays the JVM default.
            SimpleDateFormat sdf = new SimpleDateFormat(javaPattern, Locale.ENGLISH);
            return sdf.format(new Date(ts));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(value);
    }


    // ---------------- 替换链接中的 {data.xxx} ----------------
    public static String replaceVariables(String template, Map<String, String> source) {
        String result = template;
        // Substitutes every source entry into the template, and placeholders with no matching key
        // stay as written.
        for (Map.Entry<String, ?> e : source.entrySet()) {
            result = result.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
            result = result.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return result;
    }

    // ---------------- 统一入口 ----------------
    public static String renderTemplate(String template, Map<String, String> source) {
        if (template == null || template.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        Matcher m = placeholderPattern.matcher(template);
        int last = 0;
        // Copies the literal text before each match, then the rendered field, and finally the tail
        // after the last match. For example, "Price: ${p:Decimal|decimals(2)}" with p="3.456"
        // gives "Price: <span style=\"color:#FFFFFF;\">3.46</span>".
        while (m.find()) {
            sb.append(template, last, m.start());
            sb.append(renderField(m.group(1), source));
            last = m.end();
        }
        sb.append(template.substring(last));
        return sb.toString();
    }
}
