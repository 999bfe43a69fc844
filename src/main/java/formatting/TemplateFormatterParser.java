package formatting;

import com.dravadex.pro.bean.template.TemplateFormatter;
import com.dravadex.pro.bean.template.TemplateVariable;
import com.dravadex.pro.bean.template.WSMessageTemplate;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the placeholders of a message template. A placeholder reads
 * "${key:Type|func(arg)->func(arg)}", e.g. "${amount:Decimal|decimals(2)->currency(USDT)}": the
 * parameter name, its type (String when absent) and a chain of formatting functions. Each one is
 * recorded as a TemplateVariable under its parameter name, and the template text keeps "${key}"
 * in its place, which is what WSMessageTemplateManager.formatTemplate fills in.
 */
public final class TemplateFormatterParser {
    public static final Pattern placeholderPattern = Pattern.compile("\\$\\{(.+?)\\}");
    public static final Pattern functionPattern = Pattern.compile("(\\w+)(?:\\((.*?)\\))?");

    public static void parseFormatters(WSMessageTemplate template) {
        template.title = parseText(template.title, template.titleFormatters);
        template.content = parseText(template.content, template.contentFormatters);
    }

    /**
     * Adds a variable for each placeholder of text to variables and returns text with each
     * placeholder shortened to "${key}". A null text stays null.
     */
    public static String parseText(String text, Map<String, TemplateVariable> variables) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        Matcher matcher = placeholderPattern.matcher(text);
        while (matcher.find()) {
            TemplateVariable variable = parseVariable(matcher.group(0), matcher.group(1));
            variable.setStartIndex(matcher.start());
            variable.setEndIndex(matcher.end());
            variables.put(variable.getParamName(), variable);
            matcher.appendReplacement(out, Matcher.quoteReplacement("${" + variable.getParamName() + "}"));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public static TemplateVariable parseVariable(String fullExpression, String rawContent) {
        TemplateVariable variable = new TemplateVariable();
        variable.setFullExpression(fullExpression);
        variable.setRawContent(rawContent);
        String[] parts = rawContent.split("\\|", 2);
        String[] typePart = parts[0].trim().split(":");
        variable.setParamName(typePart[0].trim());
        variable.setType(typePart.length > 1 ? typePart[1].trim() : "String");
        if (parts.length > 1) {
            for (String function : parts[1].split("->")) {
                Matcher matcher = functionPattern.matcher(function.trim());
                if (!matcher.find()) {
                    continue;
                }
                TemplateFormatter formatter = new TemplateFormatter(matcher.group(1), matcher.group(2));
                variable.addFormatter(formatter);
                variable.formatterMap.put(formatter.name, formatter);
            }
        }
        return variable;
    }
}
