/*
 * Wraps Firebase Remote Config and copies a few values from JSON-valued keys into fields. Creating
 * the singleton sets a 600-second minimum fetch interval. It also starts a Timer that calls
 * refreshConfig 2 seconds later and every 30 minutes after that, and runs the three parse methods
 * once on a background thread. The parsed values go into static fields (positionIntervalTime,
 * aopsPubZeroPosition) and instance fields (transferDialogInterval, version); each field keeps its
 * default when its key is absent or unparseable. refreshConfig only fetches, activates and logs;
 * it does not call the parse methods. Newly activated values therefore reach these fields only
 * when a parse method is called again.
 */
package app.firebase;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONObject;

import logging.AppLog;
import logging.Logger;

public class RemoteConfigManager {
    public static final boolean debug = AppLog.isEnabled();
    public static RemoteConfigManager instance;
    /**
     * Default used until market_config supplies "position_interval_time"; it is also restored
     * whenever that key is missing from the JSON.
     */
    public static long positionIntervalTime = 30;
    public static boolean aopsPubZeroPosition = true;

    public long transferDialogInterval = 14;

    public FirebaseRemoteConfig remoteConfig;

    public int version = 1;

    public RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        //2000ms
        new Timer().schedule(new TimerTask() {
            // Runs on the Timer's own thread, first 2000 ms after construction and then every
            // TimeUnit.MINUTES.toMillis(30) = 1,800,000 ms.
            public void run() {
                refreshConfig();
            }
        }, 2000, TimeUnit.MINUTES.toMillis(30));

        // The parse runs at construction and so reads whatever values are active at that moment,
        // which can be before the first refresh at 2 seconds.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                parseMarketConfig();
                parseFeatureConfig();
                parseSupportConfig();
            }
        });
        // shutdown() lets the queued parse task finish and then lets the executor thread end.
        executor.shutdown();
    }

    public final Logger getLogger() {
        return AppLog.withTag("FirebaseConfig");
    }

    public static RemoteConfigManager getInstance() {
        if (null == instance) {
            synchronized (RemoteConfigManager.class) {
                if (null == instance) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty key, an empty stored value, or a value that is not a JSON object.
     * Parse exceptions are swallowed, so callers only ever see null.
     */
    public JSONObject getConfigJson(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            String configStr = remoteConfig.getString(key);
            if (debug) {
                getLogger().debug("getConfigJSONObject %s : %s", key, configStr);
            }
            if (TextUtils.isEmpty(configStr)) {
                return null;
            }
            return new JSONObject(configStr);
        } catch (Exception e) {
        }

        return null;
    }

    public final void parseFeatureConfig() {
        JSONObject json = this.getConfigJson("feature_config");
        if (null != json) {
            // optLong gives 14 both when the key is missing and when its value is not a number.
            this.transferDialogInterval = json.optLong("transfer_dialog_interval", 14);
        }
    }

    public final void parseMarketConfig() {
        JSONObject json = this.getConfigJson("market_config");
        if (null != json) {
            // Written from the executor thread at construction, or from whichever thread calls
            // this method later.
            positionIntervalTime = json.optLong("position_interval_time", 30);
            aopsPubZeroPosition = json.optBoolean("aops_pub_zero_position", true);
        }
    }

    public final void parseSupportConfig() {
        JSONObject json = this.getConfigJson("support_config");
        if (null != json) {
            // optInt falls back to 1, so a config without "version" resets this field to 1.
            this.version = json.optInt("version", 1);
        }
    }

    public void refreshConfig() {
        if (debug) {
            getLogger().debug("refreshConfig");
        }
        // The three listeners only log. Success, failure and cancellation leave the parsed fields
        // unchanged.
        remoteConfig.fetchAndActivate().addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean activated) {
                if (debug) {
                    getLogger().debug("onSuccess: %s", activated);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (debug) {
                    getLogger().debug("onFailure: %s", e);
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (debug) {
                    getLogger().debug("onCanceled");
                }
            }
        });
    }
}
