/*
 * Holds the WebSocket message templates keyed by event type and uses them to fill in the title,
 * content, display time and icon of incoming message events. At construction, templates load in
 * the background from the body stored in preferences, falling back to a bundled asset.
 * parseTemplates can replace them later when a newer body is downloaded. The templates map is
 * shared between the loader thread and callers, so reads and writes lock on it. applyTemplate
 * picks a template by the event's type, and formatTemplate replaces each placeholder with a
 * formatted parameter value, while replaceParams substitutes values without formatting.
 */
package com.dravadex.pro.manager;

import android.text.TextUtils;

import com.dravadex.pro.bean.template.TemplateFormatter;
import com.dravadex.pro.bean.template.TemplateVariable;
import com.dravadex.pro.bean.template.WSMessageTemplate;
import com.dravadex.pro.manager.ws.message.MessageEventModel;
import com.dravadex.pro.point.PointReporter;

import formatting.TemplateFormatterParser;
import app.prefs.PrefsRegistry;
import app.util.AssetUtils;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WSMessageTemplateManager {
    public static volatile WSMessageTemplateManager instance;
    /**
     * Maps event type to template and is guarded by synchronizing on the map itself. It may still
     * be empty until the background load finishes.
     */
    public HashMap<String, WSMessageTemplate> templates;

    public WSMessageTemplateManager() {
        templates = new HashMap<>();
        // A one-off single thread keeps the preferences and asset read off the calling thread.
        // shutdown lets the queued task finish and then ends the thread.
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // A body stored by an earlier sync takes priority over the bundled asset.
                String templateJson = PrefsRegistry.getDefaultPrefs().getString("ws_message_template_body", "");
                if (TextUtils.isEmpty(templateJson)) {
                    templateJson = AssetUtils.readAssetText("ws_massage_template.json");
                }
                if (!TextUtils.isEmpty(templateJson)) {
                    parseTemplates(templateJson);
                }
            }
        });
        loader.shutdown();
    }

    public static WSMessageTemplateManager getInstance() {
        if (instance == null) {
            synchronized (WSMessageTemplateManager.class) {
                if (instance == null) {
                    instance = new WSMessageTemplateManager();
                }
            }
        }
        return instance;
    }

    public static String formatTemplate(String template, Map<String, TemplateVariable> placeHolders, MessageEventModel messageEventModel) {
        String formattedMessage = template;
        Map<String, String> messageParams = messageEventModel.data.paramMap;
        // Only keys listed in the formatter map are replaced; any other ${...} placeholder in the
        // template stays as it is.
        Set<String> keys = placeHolders.keySet();
        for (String key : keys) {
            String placeHolder = "${" + key + "}";
            // A missing parameter becomes an empty string, so its placeholder is removed from the
            // text. An empty value also skips all formatting.
            String currentValue = messageParams.containsKey(key) ? messageParams.get(key) : "";
            String formattedValue = currentValue;
            TemplateVariable templateVariable = placeHolders.get(key);
            if (templateVariable != null && !TextUtils.isEmpty(currentValue)) {
                String variableType = templateVariable.getType();
                // Only the first formatter found applies, checked in the order grouping, decimals,
                // compact, percent, icon, then currency. Each numeric formatter's value goes
                // through Integer.parseInt and must be an integer string.
                if ("Long".equalsIgnoreCase(variableType) || "Decimal".equalsIgnoreCase(variableType)) {
                    TemplateFormatter groupingFormatter = templateVariable.formatterMap.get("grouping");
                    TemplateFormatter decimalsFormatter = templateVariable.formatterMap.get("decimals");
                    TemplateFormatter compactFormatter = templateVariable.formatterMap.get("compact");
                    TemplateFormatter percentFormatter = templateVariable.formatterMap.get("percent");
                    TemplateFormatter iconFormatter = templateVariable.formatterMap.get("icon");
                    if (groupingFormatter != null) {
                        double value = NumberFormatUtils.parseDoubleOrZero(currentValue);
                        formattedValue = StringUtils.formatRoundedWithSeparators(value, Integer.parseInt(groupingFormatter.getValue()));
                    } else if (decimalsFormatter != null) {
                        double value = NumberFormatUtils.parseDoubleOrZero(currentValue);
                        formattedValue = NumberFormatUtils.formatFixed(value, Integer.parseInt(decimalsFormatter.getValue()));
                    } else if (compactFormatter != null) {
                        double value = NumberFormatUtils.parseDoubleOrZero(currentValue);
                        formattedValue = NumberFormatUtils.formatAbbreviated(value, Integer.parseInt(compactFormatter.getValue()));
                    } else if (percentFormatter != null) {
                        double doubleValue = NumberFormatUtils.parseDoubleOrZero(currentValue);
                        // Example: a value of 0.25 is multiplied to 25 before formatting and then
                        // gets a trailing percent sign.
                        formattedValue = NumberFormatUtils.formatAbbreviated(doubleValue * 100, Integer.parseInt(percentFormatter.getValue())) + "%";
                    } else if (iconFormatter != null) {
                        // The number is replaced entirely by the $ICON marker.
                        formattedValue = "$ICON";
                    } else {
                        TemplateFormatter currencyFormatter = templateVariable.formatterMap.get("currency");
                        TemplateFormatter currencyPositionFormatter = templateVariable.formatterMap.get("currencyPosition");
                        // Example with currency USD and value 10: the position suffix gives 10USD,
                        // and any other position, or none, gives USD10.
                        if (currencyFormatter != null && currencyPositionFormatter != null) {
                            if ("suffix".equalsIgnoreCase(currencyPositionFormatter.getValue())) {
                                formattedValue = currentValue + currencyFormatter.getValue();
                            } else {
                                formattedValue = currencyFormatter.getValue() + currentValue;
                            }
                        } else if (currencyFormatter != null) {
                            formattedValue = currencyFormatter.getValue() + currentValue;
                        }
                    }
                } else if ("Timestamp".equalsIgnoreCase(variableType)) {
                    TemplateFormatter dateFormatter = templateVariable.formatterMap.get("format");
                    if (dateFormatter != null) {
                        formattedValue = DateUtils.formatDateFromMillisString(currentValue, dateFormatter.getValue());
                    } else {
                        // Without a format formatter, the millisecond string is rendered with this
                        // default pattern.
                        formattedValue = DateUtils.formatDateFromMillisString(currentValue, "yyyy-MM-dd HH:mm:ss");
                    }
                }
            }
            // String.replace swaps every occurrence of the placeholder, not just the first.
            formattedMessage = formattedMessage.replace(placeHolder, formattedValue);
        }
        return formattedMessage;
    }

    /**
     * Merges templates from a JSON object whose top-level keys are event types. The map is never
     * cleared, so templates for keys absent from the new body are kept, and matching keys are
     * overwritten.
     */
    public void parseTemplates(String templateBody) {
        try {
            JSONObject jsonObject = new JSONObject(templateBody);
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (TextUtils.isEmpty(key))
                    continue;
                JSONObject jsonItem = jsonObject.optJSONObject(key);
                WSMessageTemplate templateItem = JsonUtils.fromJson(String.valueOf(jsonItem), WSMessageTemplate.class);
                if (templateItem != null && !TextUtils.isEmpty(key)) {
                    // The formatter maps are reset before TemplateFormatterParser fills them, so a
                    // re-parsed template does not keep old formatters.
                    templateItem.titleFormatters = new HashMap<>();
                    templateItem.contentFormatters = new HashMap<>();
                    // Display is enabled only when enableDisplay is the text true, in any case.
                    // Any other value, including a missing one, disables it.
                    templateItem.enableDisplayBool = "true".equalsIgnoreCase(templateItem.enableDisplay);
                    TemplateFormatterParser.parseFormatters(templateItem);
                    synchronized (templates) {
                        templates.put(key, templateItem);
                    }
                }
            }
        } catch (JSONException e) {
            // A body that is not a JSON object fails before any template is stored and is only
            // reported.
            PointReporter.getInstance().trackError("WSMessageTemplateManager.formatJsonString",
                    "parse error", e.getMessage());
        }
    }

    /**
     * Returns null for an unknown type, or for a type the background load has not stored yet.
     */
    public WSMessageTemplate getTemplate(String type) {
        synchronized (templates) {
            return templates.get(type);
        }
    }

    /**
     * Unlike formatTemplate, this leaves placeholders whose value is missing or empty in the text,
     * and inserts values without formatting.
     */
    public String replaceParams(String originalString, MessageEventModel model) {
        if (model == null || TextUtils.isEmpty(originalString)) {
            return originalString;
        }
        // 定义正则表达式
        String regex = "\\$\\{(.*?)\\}";
        // 创建Pattern对象
        Pattern pattern = Pattern.compile(regex);
        // 创建Matcher对象
        Matcher matcher = pattern.matcher(originalString);

        List<String> keys = new ArrayList<>();

        // 查找所有匹配的内容
        while (matcher.find()) {
            // The reluctant match keeps adjacent placeholders apart: ${a}-${b} yields a and b
            // rather than one long name.
            keys.add(matcher.group(1));
        }
        Map<String, String> params = model.data.paramMap;
        // Without any placeholder or any parameters, the string is returned unchanged.
        if (!keys.isEmpty() && params != null && !params.isEmpty()) {
            for (String key : keys) {
                String value = params.getOrDefault(key, "");
                if (!TextUtils.isEmpty(value)) {
                    originalString = originalString.replace(String.format("${%s}", key), value);
                }
            }
        }
        return originalString;
    }

    public MessageEventModel applyTemplate(MessageEventModel messageEventModel) {
        if (messageEventModel != null) {
            // The event's data must be non-null, because its type selects the template.
            String eventType = messageEventModel.data.type;
            WSMessageTemplate template = getTemplate(eventType);
            // Events without a template, or whose template has display disabled, are returned
            // unmodified.
            if (template != null && template.enableDisplayBool) {
                messageEventModel.title = formatTemplate(template.title, template.titleFormatters, messageEventModel);
                messageEventModel.content = formatTemplate(template.content, template.contentFormatters, messageEventModel);
                // The model is changed in place, and the same object is returned.
                messageEventModel.remainMills = template.displayDuration;
                messageEventModel.iconType = template.iconType;
            }
        }
        return messageEventModel;
    }
}
