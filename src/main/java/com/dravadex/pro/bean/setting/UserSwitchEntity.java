/*
 * Holds a user's currency, language and a map of named boolean switches. The getters and setters
 * do plain assignment with no validation.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class UserSwitchEntity {

    private String currency;
    private String lang;
    /**
     * The map may be null, and its Boolean values may be null too. Unboxing a null value into a
     * boolean throws NullPointerException. The getter returns this same map, so changes made
     * through it change this object.
     */
    @Keep
    private Map<String, Boolean> switchFlagMap;

    public String getCurrency() {
        return currency;
    }

    public String getLang() {
        return lang;
    }

    public Map<String, Boolean> getSwitchFlagMap() {
        return switchFlagMap;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSwitchFlagMap(Map<String, Boolean> switchFlagMap) {
        this.switchFlagMap = switchFlagMap;
    }

}
