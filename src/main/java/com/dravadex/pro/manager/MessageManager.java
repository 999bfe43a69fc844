/*
 * Keeps a table of message templates keyed by type and uses it to turn raw server notifications
 * into display-ready messages, alongside several content, QR-login, sidebar and feed requests. The
 * table is filled once, when the singleton is built, from JSON cached in the default preferences
 * or else from the bundled asset. fetchMessages keeps only rows whose type has a template, renders
 * title and content with TemplateRenderer, and fills jump targets through resolveAppAction and
 * setWebActionOf, all reading that same map. Most other methods build a parameter map, send one
 * request and forward the parsed result or error to the caller's callback.
 */
package com.dravadex.pro.manager;

import android.text.TextUtils;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.ui.TemplateRenderer;
import app.util.AssetUtils;
import app.util.JsonUtils;
import app.util.StringUtils;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.bean.home.MessageResp;
import com.dravadex.pro.bean.home.MessageTemplateResp;
import com.dravadex.pro.bean.home.Notification;
import com.dravadex.pro.bean.home.ScanLoginResp;
import com.dravadex.pro.bean.home.SidebarRes;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    // 懒汉式单例
    public static volatile MessageManager instance = null;

    /**
     * Keyed by each template's own type value, not by the JSON object key it was read under;
     * parseTemplates only adds or overwrites, so a type read twice keeps the last entry.
     */
    public HashMap<String, MessageTemplateResp> templates = new HashMap<>();

    /**
     * Preferences win over the asset: the asset is read only when "message_template_body" is
     * missing or empty, and if both are empty the map stays empty, so fetchMessages drops every
     * row.
     */
    public MessageManager() {
        String bodyString = PrefsRegistry.getDefaultPrefs().getString("message_template_body", "");
        if (TextUtils.isEmpty(bodyString)) {
            bodyString = AssetUtils.readAssetText("massage_template.json");
        }
        if (!TextUtils.isEmpty(bodyString)) {
            parseTemplates(bodyString);
        }
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads that both saw null from
     * each building one.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Expects a JSON object whose every value is itself an object describing one template; each
     * value is re-serialised and mapped to MessageTemplateResp by JsonUtils, and a null mapping is
     * skipped. A JSONException, from unparsable input or a non-object value, ends the loop at that
     * key and is reported through PointReporter, so templates read before it stay in the map.
     */
    public void parseTemplates(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = jsonObject.getJSONObject(key);
                MessageTemplateResp model = JsonUtils.fromJson(item.toString(), MessageTemplateResp.class);
                if (model != null) {
                    this.templates.put(model.getType(), model);
                }
            }
        } catch (JSONException e) {
            PointReporter.getInstance().trackError("MessageManager.formatJsonString", "parse error", e.getMessage());
        }

    }


    //  "/service-content/site/user/message"
    public void fetchMessages(String category, final RequestCallback<List<MessageResp>> callback) {

        Map<String, String> params = new HashMap<>();

        params.put("lang", "en");

        // category must be non-null because equals is called on it; the value "All" means no
        // category parameter is sent at all.
        if (!category.equals("All")) {
            params.put("category", category);
        }

        HttpRequests.get(DomainConfig.resolveApiUrl("/service-content/site/user/message"), params, new JsonResponseCallback<List<MessageResp>>() {


            @Override
            public List<MessageResp> parseData(String json) {
                // Rows are added in server order; a missing "rows" array yields an empty list
                // rather than null.
                List<MessageResp> result = new ArrayList<>();
                try {
                    JSONObject dataDict = new JSONObject(json);
                    JSONArray rows = dataDict.optJSONArray("rows");
                    if (rows == null) {
                        return result;
                    }


                    for (int i = 0; i < rows.length(); i++) {
                        // optString returns each row object as its JSON text so JsonUtils can map
                        // it into a Notification.
                        String row = rows.optString(i, "");
                        Notification notification = JsonUtils.fromJson(row, Notification.class);
                        MessageResp msg = new MessageResp();
                        // Rows that fail to map or whose type has no template are dropped
                        // silently, so the result can be shorter than rows; this check is also
                        // what lets resolveAppAction and setWebActionOf fetch the template without
                        // a null test.
                        if (notification != null && hasTemplateOf(notification.type)) {
                            String title = getTemplates().get(notification.type).getTitle();
                            Map<String, String> params = notification.params;
                            String realTitle = TemplateRenderer.renderTemplate(title, params);
                            msg.setTitle(realTitle);

                            String content = getTemplates().get(notification.type).getContent();
                            String realContent = TemplateRenderer.renderTemplate(content, params);
                            msg.setContent(realContent);
                            msg.setCreateTime(notification.createAt);
                            msg.setReadFlag(notification.readFlag);
                            msg.setId(notification.ID);
                            msg.setParams(notification.params);
                            msg.setType(notification.type);
                            msg.setCategory(notification.category);

                            // The app action is the template's app_action_target taken as is, with
                            // no placeholder substitution, or an empty string when that target is
                            // blank.
                            String appAction = resolveAppAction(notification, msg);
                            msg.setMAppAction(appAction);

                            //生成msg.webAction
                            setWebActionOf(notification, msg);

                            result.add(msg);
                        }


                    }

                } catch (JSONException e) {
                    // The error is only printed; whatever rows were added before it are still
                    // returned, so callers see a shorter or empty list rather than an error.
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(List<MessageResp> response, int statusCode) {
                // The status code is dropped; the caller's callback takes only the list.
                callback.onSuccess(response);
            }
        });
    }


    //  put "/service-content/site/user/message"
    public void markMessagesRead(List<String> messageIds) {

        Map<String, Object> params = new HashMap<>();

        // The list is converted with toArray, so the body carries an Object[] under messageIDs.
        params.put("messageIDs", messageIds.toArray());

        // Both outcomes are ignored and the raw body is discarded, so callers get no signal of
        // success or failure and nothing local is marked read here.
        HttpRequests.put(DomainConfig.resolveApiUrl("/service-content/site/user/message"), params, new JsonResponseCallback() {

            @Override
            public Object parseData(String json) {
                return json;
            }

            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(Object response, int statusCode) {

            }
        });
    }


    ///service-user-identity/qr-code/scan
    // POST
    public void scanQrCode(String code, final RequestCallback<ScanLoginResp> callback) {

        Map<String, Object> params = new HashMap<>();

        params.put("code", code);

        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/qr-code/scan"), params, new JsonResponseCallback<ScanLoginResp>() {


            @Override
            public ScanLoginResp parseData(String json) {
                // Whatever JsonUtils returns, null included, is passed on to the caller's
                // onSuccess unchanged.
                ScanLoginResp resp = JsonUtils.fromJson(json, ScanLoginResp.class);
                return resp;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(ScanLoginResp response, int statusCode) {
                callback.onSuccess(response);
            }
        });
    }


    //POST /service-user-identity/qr-code/scan/confirm
    public void confirmQrScan(String code, final RequestCallback<String> callback) {

        Map<String, Object> params = new HashMap<>(1);
        params.put("code", code);


        String apiUrl = DomainConfig.resolveApiUrl("/service-user-identity/qr-code/scan/confirm");
        // Reported to PointReporter before sending, so the report exists even when the request
        // then fails.
        PointReporter.getInstance().trackPostRequest(apiUrl, params);
        HttpRequests.post(apiUrl, params, new JsonResponseCallback() {
            @Override
            public Object parseData(String json) {
                return json;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Object response, int statusCode) {
                // The response is the raw body string from parseData; toString narrows the untyped
                // callback's Object to the String the caller expects.
                callback.onSuccess(response.toString());
            }
        });
    }

    //GET /service-content/platform-sync-user/red-number
    // 获取侧边栏红点数量
    public void fetchRedNumbers(String contentKeys, final RequestCallback<SidebarRes> callback) {

        Map<String, String> params = new HashMap<>(1);
        params.put("contentKeys", contentKeys);


        String apiUrl = DomainConfig.resolveApiUrl("/service-content/platform-sync-user/red-number");
        PointReporter.getInstance().trackRequestWithParams(apiUrl, params, "get");
        HttpRequests.get(apiUrl, params, new JsonResponseCallback<SidebarRes>() {
            @Override
            public SidebarRes parseData(String json) {
                SidebarRes resp = JsonUtils.fromJson(json, SidebarRes.class);
                return resp;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(SidebarRes response, int statusCode) {
                //获取红点状态数据
                if (response != null && response.Rewards != null) {
                    int rewardsHubRedPointShow = response.Rewards.number;
                }
                // The response reaches the caller whether or not the Rewards entry is present, and
                // a null response is passed through as well.
                callback.onSuccess(response);
            }
        });
    }

    //GET /service-social-feed/feed/single
    // 获取单条动态
    public void fetchFeedById(String feedId, final RequestCallback<FeedAllData.FeedData> callback) {

        Map<String, String> params = new HashMap<>(1);
        params.put("feedId", feedId);

        String apiUrl = DomainConfig.resolveApiUrl("/service-social-feed/feed/single");
        PointReporter.getInstance().trackRequestWithParams(apiUrl, params, "get");
        HttpRequests.get(apiUrl,
                params,
                new JsonResponseCallback<FeedAllData.FeedData>() {
                    @Override
                    public FeedAllData.FeedData parseData(String json) {
                        return JsonUtils.fromJson(json, FeedAllData.FeedData.class);
                    }

                    @Override
                    public void onError(DravadexException error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(FeedAllData.FeedData response, int statusCode) {
                        callback.onSuccess(response);
                    }
                });
    }


    //POST /service-content/platform-sync-user/refresh-recode
    public void refreshSyncRecord(String contentKey, String feedId, boolean refreshFlag, final RequestCallback<String> callback) {

        Map<String, Object> params = new HashMap<>(1);
        params.put("contentKey", contentKey);

        // businessId is sent whenever feedId is non-blank, and also when refreshFlag is false even
        // if feedId is blank; only a blank feedId with refreshFlag true takes the else branch,
        // which sends the current epoch milliseconds as contentStr instead. E.g. ("", true) sends
        // contentKey plus contentStr, while ("", false) sends contentKey plus a blank businessId.
        if (!StringUtils.isBlank(feedId) || !refreshFlag) {
            params.put("businessId", feedId);
        } else {
            params.put("contentStr", System.currentTimeMillis());
        }


        String apiUrl = DomainConfig.resolveApiUrl("/service-content/platform-sync-user/refresh-recode");
        PointReporter.getInstance().trackPostRequest(apiUrl, params);
        HttpRequests.post(apiUrl,
                params,
                new JsonResponseCallback() {
                    @Override
                    public Object parseData(String json) {
                        return json;
                    }

                    @Override
                    public void onError(DravadexException error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(Object response, int statusCode) {
                        callback.onSuccess(response.toString());
                    }
                });
    }


    public void fetchContent(String contentKey, final RequestCallback<String> callback) {

        // fetchContent and fetchHomeBanner call the same ApiPaths.contentPath endpoint with a
        // contentKey; this one hands the raw body back unparsed.
        String path = ApiPaths.contentPath;

        Map<String, String> params = new HashMap<>();
        params.put("contentKey", contentKey);


        HttpRequests.get(DomainConfig.resolveApiUrl(path),
                params,
                new JsonResponseCallback<String>() {
                    @Override
                    public String parseData(String json) {
                        return json;
                    }

                    @Override
                    public void onError(DravadexException error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(String response, int statusCode) {
                        callback.onSuccess(response);
                    }
                });
    }


    public void fetchHomeBanner(String contentKey, final RequestCallback<HomeBannerResp> callback) {
        String path = ApiPaths.contentPath;
        Map<String, String> params = new HashMap<>();
        params.put("contentKey", contentKey);
        String contentStr = PrefsRegistry.getDefaultPrefs().getString(contentKey, "");
        String urlString = DomainConfig.resolveApiUrl(path);

        HttpRequests.get(urlString, params, new JsonResponseCallback<HomeBannerResp>() {
            @Override
            public HomeBannerResp parseData(String json) {
                // The raw body is cached under the contentKey itself before parsing, so it is
                // stored even if mapping to HomeBannerResp fails, and each fetch overwrites the
                // previous copy.
                PrefsRegistry.getDefaultPrefs().putString(contentKey, json);
                return JsonUtils.fromJson(json, HomeBannerResp.class);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(HomeBannerResp response, int statusCode) {
                callback.onSuccess(response);
            }
        });
    }


    /**
     * Assumes a template exists for notification.type, which fetchMessages ensures by calling it
     * only after hasTemplateOf passes; msg is not read, and a blank target gives "" rather than
     * null.
     */
    public final String resolveAppAction(Notification notification, MessageResp msg) {
        MessageTemplateResp messageTemplateResp = this.templates.get(notification.type);
        if (!StringUtils.isBlank(messageTemplateResp.getApp_action_target())) {
            return messageTemplateResp.getApp_action_target();
        }
        return "";
    }

    //用通知参数替换备用跳转地址中的 ${key}，生成msg.webAction
    public final void setWebActionOf(Notification notification, MessageResp msg) {
        Map<String, String> params = notification.params;
        String backupString = templates.get(notification.type).getBackup_action_target();
        if (StringUtils.isBlank(backupString)) {
            return;
        }
        // Captures the text between "${" and the next "}": for "page/${feedId}/${uid}" the keys
        // are feedId and uid, and with params {feedId: "9", uid: "3"} the loop below produces
        // "page/9/3".
        String pattern = "\\$\\{([^}]+)\\}";
        Pattern placeholder = Pattern.compile(pattern);
        Matcher matcher = placeholder.matcher(backupString);

        List<String> keys = new ArrayList<>();

        while(matcher.find()) {
            String match = matcher.group(1);
            keys.add(match);
        }

        // All-or-nothing: if params is null or lacks any captured key, the method returns before
        // setMWebAction, so msg keeps its previous webAction instead of a half-filled target. A
        // key repeated in the target is replaced everywhere on its first pass, so later passes for
        // it change nothing.
        for (int i = 0; i < keys.size() ; i++) {
            String realStr = params == null ? null : params.get(keys.get(i));
            if (realStr == null) {
                return;
            }
            backupString = backupString.replace("${" + keys.get(i) + "}", realStr);
        }
        msg.setMWebAction(backupString);
    }

    /**
     * The null check covers the public templates field having been reassigned to null, which makes
     * every lookup count as having no template.
     */
    public final boolean hasTemplateOf(String key) {
        if (templates == null) {
            return false;
        }
        return templates.containsKey(key);
    }

    /**
     * Returns the same map as the public field, not a copy.
     */
    private HashMap<String, MessageTemplateResp> getTemplates() {
        return this.templates;
    }

}
