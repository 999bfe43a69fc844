/*
 * Parses a margin setting: the initial rate text, its numeric form from
 * NumberFormatUtils.parseWithSuffix, and a list of leverage options. A null object leaves the text
 * null, the rate 0, options null and lastOption 0.
 */
package com.dravadex.pro.manager.config.item;

import app.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarginConfig {
    /**
     *  初始保证金率，如 5.00%
     */
    public String initMarginRateText;
    /**
     * 初始保证金率，如 0.05
     */
    public double initMarginRate;
    /**
     * 杠杆倍数列表
     */
    public double[] options = null;

    /**
     * 最大杠杆倍数
     */
    public double lastOption = 0;

    public MarginConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        initMarginRateText = jsonObject.optString("initMarginRate", "1.0%");
        initMarginRate = NumberFormatUtils.parseWithSuffix(initMarginRateText);

        // A missing or empty array keeps options null; non-numeric entries become 0, and
        // lastOption is the final entry in server order, so [1, 5, 20] gives 20.
        JSONArray optionsArray = jsonObject.optJSONArray("options");
        if (optionsArray != null && optionsArray.length() > 0) {
            options = new double[optionsArray.length()];
            for(int i=0; i<optionsArray.length(); i++) {
                options[i] = optionsArray.optDouble(i, 0);
            }
            if (options.length > 0) {
                lastOption = options[options.length - 1];
            }
        }
    }
}
