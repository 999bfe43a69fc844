/*
 * Kept bean for a notification: identifiers, category and type, app and backup action maps, read
 * state with creation and read times, a user id, a parameter map and a nested title-and-content
 * template.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class Notification {
    public int ID;
    public String category;
    public String type;
    public Map<String,String> appAction;
    public Map<String,String> backupAction;
    public int readFlag;
    public long createAt;
    public long readAt;
    /**
     * Held as a double, not an integral type.
     */
    public double userId;
    public Map<String,String> params;

    /**
     * Null until set, since it has no initializer.
     */
    public TemplateData template;

    @Keep
    public static class TemplateData {
        public String title;
        public String content;
    }
}
