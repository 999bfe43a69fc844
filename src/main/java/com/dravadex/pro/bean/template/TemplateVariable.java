/*
 * Holds one placeholder found in a template string: its full expression text, parameter name, raw
 * content, start and end positions, a type string and the formatters attached to it. Formatters
 * live in two separate collections: a private list reached through getFormatters, setFormatters
 * and addFormatter, and a public map keyed by name. Nothing here keeps the two in step.
 */
package com.dravadex.pro.bean.template;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class TemplateVariable {

    public String fullExpression; // 完整表达式
    public String paramName;      // 参数名
    public String rawContent;    // 原始字符串
    /**
     * Starts empty so addFormatter can append without a prior setFormatters call. setFormatters
     * swaps in the caller's list object, and later addFormatter calls append to that same list.
     */
    private List<TemplateFormatter> formatterList = new ArrayList<>();
    public Map<String, TemplateFormatter> formatterMap = new HashMap<>();
    public int startIndex;
    public int endIndex;
    public String type;

    public int getEndIndex() {
        return endIndex;
    }

    public List<TemplateFormatter> getFormatters() {
        return formatterList;
    }

    public String getFullExpression() {
        return fullExpression;
    }

    public String getParamName() {
        return paramName;
    }

    public String getRawContent() {
        return rawContent;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getType() {
        return type;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setFormatters(List<TemplateFormatter> formatters) {
        this.formatterList = formatters;
    }

    public void addFormatter(TemplateFormatter formatter) {
        this.formatterList.add(formatter);
    }

    public void setFullExpression(String fullExpression) {
        this.fullExpression = fullExpression;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setType(String type) {
        this.type = type;
    }

}
