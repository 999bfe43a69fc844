package com.dravadex.pro.bean.template;

import androidx.annotation.Keep;

/**
 * One formatting function of a template placeholder, e.g. decimals(2): its name and argument.
 */
@Keep
public class TemplateFormatter {
    public String name;
    public String value;

    public TemplateFormatter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
