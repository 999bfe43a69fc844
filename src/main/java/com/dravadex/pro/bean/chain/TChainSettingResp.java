/*
 * Maps each key of a chain-settings JSON object to the list of in-use chain items under it, and
 * finds which chain name belongs to a given display name. parseFromJson fills chainSettings, which
 * getChainNameByDisplayName then reads. A lookup made before any parse finds nothing and returns
 * an empty string.
 */
package com.dravadex.pro.bean.chain;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class TChainSettingResp {
    /**
     * Keys are the JSON object's keys as given, such as "btc" or "ethCoin" in the sample, not the
     * currencyName inside the items.
     */
    public HashMap<String, ArrayList<TChainSettingItem>> chainSettings = new HashMap<>();

    /**
     * 根据币种Currency和displayName查询对应连锁chain的name
     *
     * @param currency    币种名
     * @param displayName network名
     * @return 连锁name
     */
    public String getChainNameByDisplayName(String currency, String displayName) {
        // A blank currency or display name returns an empty string at once, as do an unknown
        // currency and an empty list below.
        if (StringUtils.anyBlank(currency, displayName)) {
            return "";
        }
        ArrayList<TChainSettingItem> list = this.chainSettings.get(currency);
        if (list == null || list.size() == 0) {
            return "";
        }
        // The first in-use item whose displayName equals the argument wins. Example: currency
        // "btc" with "Bitcoin" returns "Bitcoin" from the sample.
        for (TChainSettingItem item : list) {
            if (item.inUse && TextUtils.equals(item.displayName, displayName)) {
                return item.chainName;
            }
        }
        return "";
    }

    // 解析各币种的链配置
    // {"btc":[{"currencyCode":2,"currencyName":"BTC","network":"Bitcoin","currencyDisplayName":"BTC","chainName":"Bitcoin","chainDisplayName":"Bitcoin","chainID":0,"inUse":true,"chainEnable":true}],"ethCoin":[{"currencyCode":7,"currencyName":"ETH","network":"Ethereum","currencyDisplayName":"ETH","chainName":"ETH","chainDisplayName":"Ethereum (ETH)","chainID":1,"inUse":true,"chainEnable":true}]}
    public void parseFromJson(String json) {
        // Invalid JSON or any other exception is swallowed, so the map keeps whatever currencies
        // were stored before the failure.
        try {
            JSONObject jsonObject = new JSONObject(json);
            //不写死，采取遍历的方式，这样增减currency不需要修改代码
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String currency = keys.next();
                // A key whose value is not an array yields null here and is skipped, so it gets no
                // entry in the map.
                JSONArray jsonArray = jsonObject.optJSONArray(currency);
                if (jsonArray != null) {
                    ArrayList<TChainSettingItem> chainArrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TChainSettingItem newItem = new TChainSettingItem();
                        // An element that is not an object gives null, which leaves the new item
                        // with inUse false, so it is dropped along with disabled items.
                        newItem.parseFromJson(jsonArray.optJSONObject(i));
                        if (newItem.inUse) {
                            chainArrayList.add(newItem);
                        }
                    }
                    // put replaces any list stored for the same key by an earlier parse. Keys
                    // absent from this JSON keep their old lists.
                    chainSettings.put(currency, chainArrayList);
                }
            }
        } catch (Exception e) {
        }
    }

    public void TChainSettingResp() {
    }
}
