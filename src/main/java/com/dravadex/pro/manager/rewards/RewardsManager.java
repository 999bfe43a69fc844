/*
 * Loads promotional text templates into a shared map and wraps the blind-box and bonus endpoints
 * behind a lazily created singleton. The constructor reads a JSON template body from the default
 * preferences and merges it into the static templates map, which getTemplate later reads by key.
 * Each request method builds a parameter map and issues a GET or POST through HttpRequests with a
 * JsonResponseCallback. That callback's parseData turns the response data into a model, and
 * onSuccess and onError then forward the result to the caller's RequestCallback, dropping the
 * numeric id. The list parsers also keep each row's raw JSON and mark history rows.
 */
package com.dravadex.pro.manager.rewards;

import android.text.TextUtils;

import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.config.DomainConfig;
import app.net.HttpRequests;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.prefs.PrefsRegistry;
import app.util.JsonUtils;

import app.manager.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsManager {

    /**
     * volatile makes the assignment in getInstance visible to other threads only after the
     * constructor has finished, which the unlocked first check relies on.
     */
    public static volatile RewardsManager instance;
    /**
     * Static, so it is shared by every instance and outlives them; within this class, entries are
     * only added or overwritten, never removed.
     */
    public static HashMap<String, String> templates = new HashMap<>();

    public RewardsManager() {
        if (templates == null) {
            templates = new HashMap<>();
        }
        // A missing or empty preference skips parsing and leaves the map with whatever it already
        // held.
        String bonusTemplate = PrefsRegistry.getDefaultPrefs().getString("bonus_promotional_template_body", "");
        if (!TextUtils.isEmpty(bonusTemplate)) {
            parseTemplates(bonusTemplate);
        }
    }

    /**
     * Double-checked locking. The first null check avoids locking once the instance exists, and
     * the second check, under the lock, stops two threads that both saw null from each building
     * one. The lock is VipManager.class, so it is shared with any other code that synchronizes on
     * that class.
     */
    public static RewardsManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new RewardsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析模板 JSON，将其中的键值对存入模板表
     *
     * @param jsonString 输入字符串
     */
    public void parseTemplates(String jsonString) {
        // Each top-level key is copied with its value read by getString, overwriting an earlier
        // entry with the same key; for {"a":"x","b":"y"}, the map gains a→x and b→y. If the text
        // is not a JSON object or a read fails, the error goes to PointReporter and nothing is
        // rethrown. Keys copied before the failure stay in the map.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                templates.put(key, value);
            }
        } catch (JSONException e) {
            PointReporter.getInstance().trackError("RewardsManager.formatJsonString", "parse error", e.getMessage());
        }
    }

    /**
     * 通过key获取模板
     *
     * @param key 模板key
     * @return 模板value
     */
    public String getTemplate(String key) {
        // Returns null when no template was loaded for the key.
        return templates.get(key);
    }

    /**
     * 获取 Blind box 列表
     *
     * @param callback 回调
     */
    public void fetchBlindBoxList(final RequestCallback<List<BlindBoxResponse.BlindBox>> callback) {
        // The map is empty; this request adds no parameters of its own.
        HashMap<String, String> mapParam = new HashMap<>();
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/quest/blind-box-list"), mapParam, new JsonResponseCallback<List<BlindBoxResponse.BlindBox>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<BlindBoxResponse.BlindBox> response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public List<BlindBoxResponse.BlindBox> parseData(String data) {
                // Rows are mapped in response order. Each element's text is mapped to a BlindBox
                // and also stored in its jsonStr. An empty rows array gives an empty list, and
                // data that is not a JSON object ends in a RuntimeException wrapping the
                // JSONException.
                List<BlindBoxResponse.BlindBox> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonArray = json.optJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String itemJson = jsonArray.optString(i, "");
                        BlindBoxResponse.BlindBox item = JsonUtils.fromJson(jsonArray.optString(i, ""), BlindBoxResponse.BlindBox.class);
                        item.setJsonStr(itemJson);
                        list.add(item);
                    }
                    return list;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * 获取 Blind box 历史列表
     *
     * @param callback 回调
     */
    public void fetchBlindBoxHistory(final RequestCallback<List<BlindBoxResponse.BlindBox>> callback) {
        HashMap<String, String> mapParam = new HashMap<>();
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/quest/blind-box-history-list"), mapParam, new JsonResponseCallback<List<BlindBoxResponse.BlindBox>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<BlindBoxResponse.BlindBox> response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public List<BlindBoxResponse.BlindBox> parseData(String data) {
                // Parsed the same way as fetchBlindBoxList, except that every row is flagged as
                // history.
                List<BlindBoxResponse.BlindBox> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonArray = json.optJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String itemJson = jsonArray.optString(i, "");
                        BlindBoxResponse.BlindBox item = JsonUtils.fromJson(jsonArray.optString(i, ""), BlindBoxResponse.BlindBox.class);
                        item.setJsonStr(itemJson);
                        item.setHistory(true);
                        list.add(item);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Done after the loop so that only index 0 gets the flag. With three rows, all
                // three are history and only the first is historyFirst; an empty list flags
                // nothing.
                if (!list.isEmpty()) {
                    list.get(0).setHistoryFirst(true);
                }
                return list;
            }
        });
    }

    /**
     * 获取 Rewards 列表
     *
     * @param callback 回调
     */
    public void fetchBonusList(final RequestCallback<List<RewardsItem>> callback) {
        HashMap<String, String> mapParam = new HashMap<>();
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/bonus"), mapParam, new JsonResponseCallback<List<RewardsItem>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<RewardsItem> response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public List<RewardsItem> parseData(String data) {
                // Rows are split by status and joined at the end: active rows first, then history
                // rows, each group in response order.
                List<RewardsItem> activeList = new ArrayList<>();
                List<RewardsItem> historyList = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonArray = json.optJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String itemJson = jsonArray.optString(i, "");
                        RewardsItem item = JsonUtils.fromJson(itemJson, RewardsItem.class);
                        List<RewardsItem.Requires> requires = item.getRequires();
                        // The item's requires array is read again as raw JSON so each mapped
                        // Requires can keep its own element text. Pairing is by index and stops at
                        // the shorter of the two lists, and null elements leave jsonStr unset.
                        // With 3 mapped entries and 2 raw ones, only entries 0 and 1 get text.
                        JSONArray requiresArray = new JSONObject(itemJson).optJSONArray("requires");
                        if (requires != null && requiresArray != null) {
                            for (int j = 0; j < Math.min(requires.size(), requiresArray.length()); j++) {
                                String rawJson = requiresArray.optString(j, null);
                                if (rawJson != null) {
                                    requires.get(j).jsonStr = rawJson;
                                }
                            }
                        }
                        item.setJsonStr(itemJson);
                        // Status is compared exactly and case-sensitively. "Used" and "Expired" go
                        // to history with isHistory set, and any other value counts as active.
                        if (!item.getStatus().equals("Used") && !item.getStatus().equals("Expired")) {
                            activeList.add(item);
                        } else {
                            item.setHistory(true);
                            historyList.add(item);
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Example: rows A(Used), B(other), C(Expired), D(other) come back as B, D, A, C,
                // with A and C flagged as history.
                activeList.addAll(historyList);
                return activeList;
            }
        });
    }

    /**
     * 打开 Blind box
     *
     * @param blindBoxId blind Box id
     * @param callback   回调
     */
    public void openBlindBox(int blindBoxId, final RequestCallback<BlindBoxOpenResponse> callback) {
        // The body key here is "blindBoxId", and the whole response data is mapped onto
        // BlindBoxOpenResponse.
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("blindBoxId", blindBoxId);
        HttpRequests.post(DomainConfig.resolveApiUrl("service-user-manage/quest/open-blind-box"), mapParam, new JsonResponseCallback<BlindBoxOpenResponse>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(BlindBoxOpenResponse response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public BlindBoxOpenResponse parseData(String data) {
                return JsonUtils.fromJson(data, BlindBoxOpenResponse.class);
            }
        });
    }

    /**
     * 打开 free volume 奖励
     *
     * @param bonusId  bonus id
     * @param callback 回调
     */
    public void openFreeVolume(int bonusId, final RequestCallback<String> callback) {
        HashMap<String, Object> mapParam = new HashMap<>();
        // The bonus endpoints are sent "bonusID" with a capital ID, unlike the "bonusId" key sent
        // by redeemBonus.
        mapParam.put("bonusID", bonusId);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/bonus/free-volume/open"), mapParam, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public String parseData(String data) {
                // The response data is passed through unchanged as a string.
                return data;
            }
        });
    }

    /**
     * 领取 free volume 奖励
     *
     * @param bonusId  bonus id
     * @param callback 回调
     */
    public void pickUpFreeVolume(int bonusId, final RequestCallback<RewardsItem> callback) {
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("bonusID", bonusId);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/bonus/free-volume/pick-up"), mapParam, new JsonResponseCallback<RewardsItem>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(RewardsItem response, int id) {
                callback.onSuccess(response);
            }

            // Maps the response data onto a RewardsItem. Unlike fetchBonusList, the requires
            // entries get no raw jsonStr and the item is not flagged as history.
            @Override
            public RewardsItem parseData(String data) {
                return JsonUtils.fromJson(data, RewardsItem.class);
            }
        });
    }

    /**
     * 领取 LuckyDraw Bonus
     *
     * @param bonusId  bonus id
     * @param callback 回调
     */
    public void pickUpLuckyDrawBonus(int bonusId, final RequestCallback<RewardsItem> callback) {
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("bonusID", bonusId);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/bonus/lucky-draw-bonus/pick-up"), mapParam, new JsonResponseCallback<RewardsItem>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(RewardsItem response, int id) {
                callback.onSuccess(response);
            }

            // Same mapping as pickUpFreeVolume, again without raw JSON or history flags.
            @Override
            public RewardsItem parseData(String data) {
                return JsonUtils.fromJson(data, RewardsItem.class);
            }
        });
    }

    /**
     * 领取仓位奖励
     *
     * @param bonusId  bonus id
     * @param symbol   交易对
     * @param side     方向
     * @param leverage 杠杆倍数
     * @param callback 回调
     */
    public void pickUpPositionBonus(int bonusId, String symbol, String side, String leverage, final RequestCallback<String> callback) {
        // The bonus id, symbol and side go into the POST body as given; empty or null values are
        // not checked here.
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("bonusID", bonusId);
        mapParam.put("symbol", symbol);
        mapParam.put("side", side);
        // Leverage is sent as the given string, not converted to a number.
        mapParam.put("leverage", leverage);
        // The platform value is the same fixed string on every call.
        mapParam.put("platform", "ANDROID");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/bonus/position-bonus/pick-up"), mapParam, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public String parseData(String data) {
                // The raw data is returned as is.
                return data;
            }
        });
    }

    /**
     * 领取普通奖励
     *
     * @param bonusId  bonus id
     * @param callback 回调
     */
    public void pickUpNormalBonus(int bonusId, final RequestCallback<RewardsItem> callback) {
        HashMap<String, Object> mapParam = new HashMap<>();
        mapParam.put("bonusID", bonusId);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/bonus/normal-bonus/pick-up"), mapParam, new JsonResponseCallback<RewardsItem>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(RewardsItem response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public RewardsItem parseData(String data) {
                return JsonUtils.fromJson(data, RewardsItem.class);
            }
        });
    }

    /**
     * 兑换 bonus
     *
     * @param bonusId  bonus id
     * @param callback 回调
     */
    public void redeemBonus(int bonusId, final RequestCallback<Boolean> callback) {
        HashMap<String, Object> mapParam = new HashMap<>();
        // This endpoint is sent "bonusId" in camel case, the same casing openBlindBox uses.
        mapParam.put("bonusId", bonusId);
        HttpRequests.post(DomainConfig.resolveApiUrl("service-user-manage/quest/redeem-bonus"), mapParam, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Boolean response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public Boolean parseData(String data) {
                // The body is ignored: any response that reaches parsing yields true, so false is
                // never delivered, and failures arrive only through onError.
                return true;
            }
        });
    }
}
