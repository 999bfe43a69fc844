/*
 * Holds app configuration from two sources. Two local flags, assets hidden and fixed orientation,
 * are read from default prefs when the singleton is built and written back by their setters.
 * Remote config is fetched by key through ProductConfigManager; fetchConfigs parses the reply once
 * and routes each keyed array to an apply method that fills static fields: the fiat map, passkey
 * alert, creator channel, creator profile, feed post and feed request interval. Feature switches
 * are stored by setSwitches and read through getSwitches. These static fields are shared by all
 * callers and keep their values until replaced.
 */
package com.dravadex.pro.manager;

import com.dravadex.pro.bean.social.CreatorChannelModel;
import com.dravadex.pro.bean.social.CreatorProfileModel;
import com.dravadex.pro.bean.social.SocialFeedPostModel;
import com.dravadex.pro.bean.wallet.FiatConfigModel;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.JsonResponseCallback;
import app.config.cache.ProductConfigManager;
import app.prefs.PrefsRegistry;
import app.util.JsonUtils;
import bean.FlagHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    public static ConfigManager instance;
    public boolean assetsHidden = false;
    public boolean keepFixOrientation;

    public static boolean loaded = false;
    public int counter = 0;
    public static Map<String, Boolean> switches;
    /**
     * Defaults to 10, and a successful fetch sets it back to 10 when the feed post array, its
     * first entry or that entry's feedRequestInterval is absent.
     */
    public static int feedRequestInterval  =10;
    /**
     * Keyed by each entry's fiat field; entries from earlier fetches stay unless a later entry has
     * the same key, which replaces them.
     */
    public static Map<String, FiatConfigModel> fiatConfigs = new HashMap<>();
    /**
     * Stays 0 until a fetch delivers a readable passkeyAlert.
     */
    public static int passkeyAlert;

    public static SocialFeedPostModel socialFeedPost;
    public static CreatorChannelModel creatorChannel;
    public static CreatorProfileModel creatorProfile;


    /**
     * Both flags default to false when nothing has been stored yet.
     */
    public ConfigManager() {
        this.assetsHidden = PrefsRegistry.getDefaultPrefs().getBoolean("ASSETS_SHOW_HIDE_FLAG", false);
        this.keepFixOrientation = PrefsRegistry.getDefaultPrefs().getBoolean("APP_KEY_KEEP_FIX_ORIENTATION", false);
    }


    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }


    //按key获取远程配置
    public static void fetchConfigs() {

        // Comma-separated list of config keys; the reply is read as one JSON object holding an
        // array for each key.
        String keys = "SOCIAL_FEED_POST,FIAT_CONFIG,SOCIAL_CREATOR_PROFILE,SOCIAL_CREATOR_CHANNEL,SOCIAL_FEED_POST,PASSKEY_CONFIG";
        ProductConfigManager.getInstance().fetchContentByKeys(keys, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String raw) {
                return raw;
            }

            @Override
            public void onSuccess(String responseBody, int status) {
                try {
                    // optJSONArray returns null for a missing or non-array key, and each apply
                    // method handles null, so one absent key does not stop the others from being
                    // applied.
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray feedPosts = jsonObject.optJSONArray("SOCIAL_FEED_POST");
                    // Example: {"SOCIAL_FEED_POST":[{"feedRequestInterval":30}]} sets the interval
                    // to 30, while an empty array or an entry without that field gives 10.
                    JSONObject firstFeedPost = feedPosts == null ? null : feedPosts.optJSONObject(0);
                    feedRequestInterval = firstFeedPost == null ? 10 : firstFeedPost.optInt("feedRequestInterval", 10);
                    ConfigManager.applyFiatConfig(jsonObject.optJSONArray("FIAT_CONFIG"));
                    ConfigManager.applyCreatorProfile(jsonObject.optJSONArray("SOCIAL_CREATOR_PROFILE"));
                    ConfigManager.applyFeedPost(jsonObject.optJSONArray("SOCIAL_FEED_POST"));
                    ConfigManager.applyCreatorChannel(jsonObject.optJSONArray("SOCIAL_CREATOR_CHANNEL"));
                    ConfigManager.applyPasskeyConfig(jsonObject.optJSONArray("PASSKEY_CONFIG"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so every remote value keeps whatever it held before the fetch.
            @Override
            public void onError(DravadexException apiException) {
            }

        });

    }

    /**
     * The apply methods are what fetchConfigs calls; each one only delegates to the matching parse
     * method.
     */
    public static void applyFiatConfig(JSONArray entries) {
        parseFiatConfigs(entries);
    }

    public static void parseFiatConfigs(JSONArray entries) {
        if (entries != null && entries.length() > 0) {
            for (int i = 0; i < entries.length(); i++) {
                // Each element is read as its string form and mapped to FiatConfigModel; a later
                // entry with the same fiat overwrites an earlier one in the map.
                FiatConfigModel fiatConfigModel = JsonUtils.fromJson(entries.optString(i), FiatConfigModel.class);
                fiatConfigs.put(fiatConfigModel.fiat, fiatConfigModel);
            }
        }
    }

    /**
     * Returns "" when the map has no entry for the key, so a fiat that was never fetched yields an
     * empty name.
     */
    public static String getFiatName(String key) {
        if (fiatConfigs == null) {
            return "";
        } else {
            if (!fiatConfigs.containsKey(key)) {
                return "";
            } else {
                return fiatConfigs.get(key).name;
            }
        }
    }


    /**
     * Same lookup as getFiatName, but returns the unit field.
     */
    public static String getFiatUnit(String key) {
        if (fiatConfigs == null) {
            return "";
        } else {
            if (!fiatConfigs.containsKey(key)) {
                return "";
            } else {
                return fiatConfigs.get(key).unit;
            }
        }
    }


    /**
     * Reads only the first entry; a null or empty array, like a value that getInt cannot read as
     * an int, sets passkeyAlert to 0.
     */
    public static void parsePasskeyConfig(JSONArray entries) {
        if (entries != null && entries.length() > 0) {
            try {
                JSONObject entry = entries.optJSONObject(0);
                // A missing passkeyAlert resets the alert to 0.
                passkeyAlert = entry.getInt("passkeyAlert");
            } catch (JSONException e) {
                passkeyAlert = 0;
            }
        } else {
            passkeyAlert = 0;
        }
    }


    public static void applyPasskeyConfig(JSONArray entries) {
        parsePasskeyConfig(entries);
    }


    /**
     * Only the first element is mapped; a null or empty array leaves the previous creatorChannel
     * in place, unlike parsePasskeyConfig, which resets its value.
     */
    public static void parseCreatorChannel(JSONArray entries) {
        if (entries != null && entries.length() > 0) {
            creatorChannel = JsonUtils.fromJson(entries.opt(0).toString(), CreatorChannelModel.class);
        }
    }

    public static void applyCreatorChannel(JSONArray entries) {
        parseCreatorChannel(entries);
    }


    /**
     * Same first-element rule as parseCreatorChannel: a null or empty array keeps the old
     * creatorProfile.
     */
    public static void parseCreatorProfile(JSONArray entries) {
        if (entries != null && entries.length() > 0) {
            creatorProfile = JsonUtils.fromJson(entries.opt(0).toString(), CreatorProfileModel.class);
        }
    }

    public static void applyCreatorProfile(JSONArray entries) {
        parseCreatorProfile(entries);
    }

    /**
     * Same first-element rule: a null or empty array keeps the old socialFeedPost.
     */
    public static void parseSocialFeedPost(JSONArray entries) {
        if (entries != null && entries.length() > 0) {
            socialFeedPost = JsonUtils.fromJson(entries.opt(0).toString(), SocialFeedPostModel.class);
        }
    }

    public static void applyFeedPost(JSONArray entries) {
        parseSocialFeedPost(entries);
    }

    /**
     * Memory and prefs are updated before the event is posted, so a subscriber that calls
     * isAssetsHidden reads the new value.
     */
    public void setAssetsHidden(boolean hidden) {
        this.assetsHidden = hidden;
        PrefsRegistry.getDefaultPrefs().putFlag("ASSETS_SHOW_HIDE_FLAG", hidden);
        // The FlagHolder event carries the new flag to EventBus subscribers.
        EventBus.getDefault().post(new FlagHolder(hidden));
    }

    public boolean isAssetsHidden() {
        return assetsHidden;
    }

    /**
     * Unlike setAssetsHidden, no event is posted, so readers see the change only through
     * isKeepFixOrientation.
     */
    public void setKeepFixOrientation(boolean keepFixOrientation) {
        this.keepFixOrientation = keepFixOrientation;
        PrefsRegistry.getDefaultPrefs().putFlag("APP_KEY_KEEP_FIX_ORIENTATION", keepFixOrientation);
    }

    public boolean isKeepFixOrientation() {
        return keepFixOrientation;
    }


    /**
     * Triggers the same remote fetch as fetchConfigs.
     */
    public static void refreshConfigs() {
        fetchConfigs();
    }

    /**
     * The map is kept as given in a static field, so later changes the caller makes to it show
     * through getSwitches for every instance.
     */
    public void setSwitches(Map<String, Boolean> switches) {
        ConfigManager.switches = switches;
    }

    /**
     * Returns null for an unknown key, including when no switches have been set.
     */
    public Boolean getSwitch(String key) {
        return getSwitches().get(key);
    }

    /**
     * The fallback map is new on each call and never stored, so writing to it changes nothing.
     */
    public Map<String, Boolean> getSwitches() {
        return switches == null ? new HashMap<>() : switches;
    }


    /**
     * True only when the key maps to Boolean.TRUE; a missing key or a null value gives false, so
     * {tradeCancelConfirm=null} reads as false.
     */
    public boolean isTradeCancelConfirm() {
        Map<String, Boolean> switches = getSwitches();
        return switches.containsKey("tradeCancelConfirm") && Boolean.TRUE.equals(switches.get("tradeCancelConfirm"));
    }

    /**
     * Same TRUE-only rule, for the "tradeOrderConfirm" switch.
     */
    public boolean isTradeOrderConfirm() {
        Map<String, Boolean> switches = getSwitches();
        return switches.containsKey("tradeOrderConfirm") && Boolean.TRUE.equals(switches.get("tradeOrderConfirm"));
    }


    /**
     * Same TRUE-only rule, for the "tradeObAnimation" switch.
     */
    public boolean isTradeObAnimation() {
        Map<String, Boolean> switches = getSwitches();
        return switches.containsKey("tradeObAnimation") && Boolean.TRUE.equals(switches.get("tradeObAnimation"));
    }




}
