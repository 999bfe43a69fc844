/*
 * Carries the fields of one displayable message template, with title and content placeholders kept
 * in maps of TemplateVariable. String fields default to empty so that unset values read as ""
 * rather than null.
 */
package com.dravadex.pro.bean.template;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class WSMessageTemplate {
    public String type = "";
    public String title = "";
    public String content = "";
    public String webActionType = "";
    public String webActionTarget = "";
    public String appActionType = "";
    public String appActionTarget = "";
    public String app_fallback_action_target = "";
    public String web_fallback_action_target = "";

    public String backup_action_type = "";
    public String backup_action_target = "";


    /**
     * The display flag is held both as a string that defaults to "true" and as a separate boolean
     * that starts false. No code here derives one from the other.
     */
    public String enableDisplay = "true";

    public boolean enableDisplayBool;

    public long displayDuration = -1;

    public String iconType = "checked";

    public Map<String, TemplateVariable> titleFormatters;

    public Map<String, TemplateVariable> contentFormatters;
}
