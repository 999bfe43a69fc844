/*
 * Builds runtime exceptions that carry an integer code and a message. The message comes from
 * ErrorCodes first, then from the caller's text, then from a fixed fallback. When params are
 * given, each brace placeholder in the message is replaced by the same-named field of params after
 * they are serialized to JSON. The constructor is private, so every instance comes from the create
 * overloads, and the superclass message is the short summary string.
 */
package com.dravadex.pro.network.exception;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.JsonUtils;
import app.util.StringUtils;

import errors.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class DravadexException extends RuntimeException {
    public int errorCode;
    public String errorMsg;

    public static DravadexException create(int errorCode){
       return create(errorCode,"");
    }
    /**
     * Returns the text inside each non-nested pair of braces, left to right, using a lazy match.
     * For example, "Need {a} of {b}" gives ["a","b"]. Duplicate names are kept.
     */
    public static List<String> extractBracesContent(String input) {
        List<String> contents = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            contents.add(matcher.group(1));
        }

        return contents;
    }


    private static String shortString(int errorCode, String errorMsg){
        return "DravadexException{" + "errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
    public static DravadexException create(int errorCode, String errorMsg){
      return create(errorCode,errorMsg,null);
    }
    private DravadexException(int errorCode, String errorMsg){
        super(shortString(errorCode,errorMsg));
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }


    public static DravadexException create(int errorCode, String errorMsg, Object params) {
        // A registered message for the code always wins, and the caller's errorMsg is used only
        // when ErrorCodes has nothing.
        String errMsg = ErrorCodes.getErrorMessage(errorCode);
        if(TextUtils.isEmpty(errMsg)){
            errMsg = TextUtils.isEmpty(errorMsg) ? "Service unavailable. Please try again later." : errorMsg;
        }
        if(params != null) {
            List<String> contents = extractBracesContent(errMsg);
            if (!contents.isEmpty()) {

                try {
                    // params are turned into JSON so that each placeholder name can be looked up
                    // as a field. A placeholder whose field is missing or blank is left as
                    // written, so "Min {min}" with min=5 becomes "Min 5".
                    JSONObject js = new JSONObject(JsonUtils.toJson(params));
                    for (int i = 0; i < contents.size(); i++) {
                        String pv = js.optString(contents.get(i));
                        if (!StringUtils.isBlank(pv)) {
                            // replace swaps every occurrence, so a placeholder repeated in the
                            // text is filled on its first pass.
                            errMsg = errMsg.replace("{" + contents.get(i) + "}", pv);
                        }
                    }

                } catch (
                        JSONException e) {
                    // Malformed JSON from params comes out as a plain RuntimeException, not a
                    // DravadexException.
                    throw new RuntimeException(e);
                }
            }
        }
        return new DravadexException(errorCode,errMsg);
    }

}
