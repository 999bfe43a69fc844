/*
 * Connects Firebase analytics and messaging to the backend and to Braze, through a lazily created
 * singleton. fetchInstanceId stores the FirebaseAnalytics handle that the logging methods and
 * onUserLogin use, so it has to run first. logEvent and logEventWithValue feed logEventWithUser,
 * which adds the signed-in user's id, email and time. On login, onUserLogin fetches the messaging
 * token, uploads it through uploadPushToken and registers it with Braze through sendPushToken. If
 * the fetch fails, it reschedules itself on a main-thread Handler.
 */
package app.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.braze.Braze;
import com.braze.BrazeInternal;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dravadex.pro.DravadexApplication;
import com.dravadex.pro.manager.setting.model.LanguageSetting;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import alert.UserManagerProvider;
import logging.AppLog;
import logging.Logger;

import java.util.HashMap;

public class FirebaseManager {
    public static final boolean DEBUG_MODE = AppLog.isEnabled();

    /**
     * Static and filled asynchronously by onInstanceIdReceived; it stays null until the analytics
     * success listener has fired.
     */
    public static String instanceId;
    public static volatile FirebaseManager instance;
    public FirebaseAnalytics analytics;
    /**
     * Counts failed token fetches for the limit in onUserLogin; nothing here resets it, so at most
     * five retries are scheduled over the instance's life.
     */
    public int failureCount = 0;
    /**
     * Bound to the main looper, so retries run on the UI thread; the same handler is cleared on
     * token success and by cancelRetries.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }

        return instance;
    }

    public void sendPushToken(Context context, String token) {
        // Applies any queued Braze runtime configuration before the Braze instance is fetched,
        // then registers the token and asks for an immediate flush rather than waiting for the
        // next batch.
        BrazeInternal.applyPendingRuntimeConfiguration(context);
        Braze.getInstance(context).setRegisteredPushToken(token);
        Braze.getInstance(context).requestImmediateDataFlush();
    }

    public void fetchInstanceId(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.getAppInstanceId().addOnSuccessListener(id -> onInstanceIdReceived(id));
    }

    public final void onInstanceIdReceived(String id) {
        instanceId = id;
        if (DEBUG_MODE) {
            getLogger().debug("sApInstanceId: %s", instanceId);
        }
    }

    public final Logger getLogger() {
        return AppLog.withTag("Firebase.Service");
    }

    public void logEvent(String event) {
        logEventWithValue(event, "");
    }

    /**
     * Logs only when user state exists; with none, the event is dropped. A null bundle is replaced
     * and a given one is modified in place. Any exception is swallowed, including one from an
     * analytics field that fetchInstanceId has not yet set.
     */
    public void logEventWithUser(String event, Bundle bundle) {
        try {
            UserStateInfo userStateInfo = UserManagerProvider.getInstance().getUserStateInfo();
            if (userStateInfo != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("user_id", userStateInfo.userId);
                bundle.putString("email", userStateInfo.email);
                bundle.putString("time", String.valueOf(System.currentTimeMillis()));
                analytics.logEvent(event, bundle);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * logEvent passes an empty string, so every event from these two methods carries the "value"
     * key.
     */
    public void logEventWithValue(String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        logEventWithUser(event, bundle);
    }

    public void uploadPushToken(final String token) {
        if (DEBUG_MODE) {
            getLogger().debug("uploadPushToken: %s", token);
        }

        // TextUtils.isEmpty treats null and "" alike, so neither reaches the network.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String url = DomainConfig.resolveApiUrl("/service-content/push-device");

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", token);
        params.put("source", "firebase");
        params.put("lang", LanguageSetting.getAppLanguage());
        params.put("_t", String.valueOf(System.currentTimeMillis()));

        // The response is only logged in debug mode; both outcomes are otherwise ignored and
        // nothing retries here.
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                if (DEBUG_MODE) {
                    getLogger().debug("uploadPushToken error: %s", e);
                }
            }

            @Override
            public void onSuccess(String data, int code) {
                if (DEBUG_MODE) {
                    getLogger().debug("uploadPushToken success: %s", data);
                }
            }

            @Override
            public String parseData(String dataStr) {
                return dataStr;
            }
        });
    }

    public void onUserLogin() {
        if (DEBUG_MODE) {
            getLogger().debug("onUserLogin");
        }
        if (UserManagerProvider.getInstance().isLoggedIn()) {
            UserStateInfo userStateInfo = UserManagerProvider.getInstance().getUserStateInfo();
            int userId = userStateInfo.userId;
            // A zero id is not sent to analytics, but the token is still fetched and uploaded.
            if (userId != 0) {
                analytics.setUserId(String.valueOf(userId));
            }
            FirebaseMessaging.getInstance().getToken()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Retry up to 5 times, 30 seconds apart
                            if (failureCount < 5) {
                                // The name uses the count before it is incremented, so the five
                                // reported failures carry suffixes 0 through 4.
                                PointReporter.getInstance().trackEvent("Firebase_uploadToken_Failure" + failureCount);
                                failureCount++;
                                // After the fifth failure nothing more is posted, and later calls
                                // to onUserLogin that fail get no retries either.
                                handler.postDelayed(() -> retry(), 30 * 1000);
                            }
                        }

                        public final void retry() {
                            onUserLogin();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                uploadPushToken(token);
                                // Drops any retry still queued on the handler, since a token has
                                // now been obtained.
                                handler.removeCallbacksAndMessages(null);
                                PointReporter.getInstance().trackEvent("Firebase_uploadToken_Successful");
                                sendPushToken(DravadexApplication.getAppContext(), token);

                            }
                        }
                    });
        }
    }

    public void cancelRetries() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
