/*
 * A user-event push message and its payload. The payload's params field is a JSON string that can
 * be parsed two ways: into a typed MsgEventParams, or into the string map paramMap that
 * MessageService fills before a template is applied.
 */
package com.dravadex.pro.manager.ws.message;

import androidx.annotation.Keep;

import app.util.JsonUtils;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@Keep
public class MessageEventModel {
    public MsgEventData data;
    public String ID;
    public String title;
    public String content;
    public long eventTime;
    public String method;

    public String iconType = "";

    /**
     * Default of 30 000 ms, which is 30 seconds.
     */
    public long remainMills = 30 * 1000;

    @Keep
    public static class MsgEventData {
        public String type;
        public long eventTime;
        public long userId;
        public String uniKey;
        public String params;
        /**
         * Starts empty and is replaced by parseParams.
         */
        public Map<String, String> paramMap = new HashMap<>();

        /**
         * Returns null for null or empty params and also for any parse exception, so callers can't
         * tell bad JSON from no params.
         */
        public MsgEventParams getParsedParams() {
            if (params == null || params.isEmpty()) {
                return null;
            }
            try {
                return JsonUtils.fromJson(params, MsgEventParams.class);
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Replaces paramMap with the parsed params JSON read as string-to-string pairs. It drops
         * the initial empty map.
         */
        public void parseParams() {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            paramMap = JsonUtils.fromJsonType(params, type);
        }
    }

    @Keep
    public static class MsgEventParams {
        public String email;
        public String amount;
        public String currency;
        public String nickName;
        public String lang;
    }
}
