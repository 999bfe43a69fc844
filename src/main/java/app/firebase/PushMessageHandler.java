/*
 * Handles both ends of a Firebase push: receiving it and tapping it. handleReceivedMessage shows a
 * notification through NotificationHelper, but only for messages that carry a notification part.
 * interceptPushClick checks an incoming Intent for a Google message id; if one is present it
 * reports a click and stores the Intent extras in the static pendingExtras. handlePushClick later
 * consumes those extras once and routes to a page through UrlRouter, so interceptPushClick must
 * run first for a tap to navigate. The static clickLog string collects a trace of these steps, and
 * NotificationHelper appends to it too.
 */
package app.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import app.navigation.UrlRouter;
import app.util.StringUtils;

import com.dravadex.pro.point.PointReporter;

import org.json.JSONObject;

import logging.AppLog;
import logging.Logger;

public class PushMessageHandler {

    /**
     * Read once when the class loads, so changing the log setting later does not affect this flag.
     */
    public static final boolean debug = AppLog.isEnabled();
    public static PushMessageHandler instance = null;
    public static Bundle pendingExtras;
    public static String clickLog = "";

    /**
     * Lazily creates the shared instance, using a lock so that concurrent first calls create it
     * only once.
     */
    public static PushMessageHandler getInstance() {
        if (null == instance) {
            synchronized (PushMessageHandler.class) {
                if (null == instance) {
                    instance = new PushMessageHandler();
                }
            }
        }
        return instance;
    }

    public final Logger getLogger() {
        return AppLog.withTag("Firebase.MsgHandler");
    }

    public void handlePushClick(Context context) {
        getLogger().debug("handlePushClick, extras=%s", pendingExtras);
        clickLog += "msg click, ";
        if (null != pendingExtras) {
            BaseBundle extras = pendingExtras;
            // Cleared before parsing, so a second call, or a parse failure, never replays the same
            // push.
            pendingExtras = null;
            try {
                String type = extras.getString("type", "");
                getLogger().debug("page_____type=%s", type);
                // A non-blank "type" takes precedence: its "payload" goes to handleAppPayload and
                // the "page" fields are never read.
                if (!StringUtils.isBlank(type)) {
                    String payload = extras.getString("payload");
                    UrlRouter.handleAppPayload(context, type, payload);
                    getLogger().debug("page_____payload=%s", payload);
                    return;
                }


                String openPage = extras.getString("page");
                String symbol = extras.getString("symbol");
                String businessDataStr = extras.getString("businessData");

                JSONObject businessData = null;
                if (!TextUtils.isEmpty(businessDataStr)) {
                    // Malformed businessData throws JSONException here. The catch below logs it
                    // and no navigation happens.
                    businessData = new JSONObject(businessDataStr);
                }

                getLogger().debug("page=%s, symbol=%s, businessData=%s",
                        openPage, symbol, businessData);

                // With neither a type nor a page, the click is consumed without opening anything.
                if (TextUtils.isEmpty(openPage)) {
                    return;
                }

                String uri = "app://" + openPage;
                UrlRouter.handleUri(context, symbol, uri, businessData);
                clickLog += "open page = " + uri + ", " + businessData;
            } catch (Exception e) {
                getLogger().error(e);
            }
        }
    }

    public void handleReceivedMessage(RemoteMessage message) {
        if (debug) {
            getLogger().debug("handleReceivedMsg");
        }

        // Nothing is shown for a null message or a null getNotification() result.
        if (null == message || null == message.getNotification()) {
            return;
        }

        if (debug) {
            getLogger().debug("showNotification");
        }

        // Exceptions from building or posting the notification are swallowed and logged only when
        // debug is on.
        try {
            NotificationHelper.showNotification(message);
        } catch (Exception e) {
            if (debug) {
                getLogger().errorWith(e, "showNotification error");
            }
        }
    }


    /**
     * 用来监测是否有push消息需要单独处理
     */
    public void interceptPushClick(Intent intent) {
        // Only intents whose extras carry a non-empty "google.message_id" count as push taps.
        if (null != intent
                && null != intent.getExtras()
                && !TextUtils.isEmpty(intent.getStringExtra("google.message_id"))) {
            PointReporter.getInstance().trackButtonClickWithMark("PushAlert", "PushAlert", intent.getStringExtra("google.message_id") );
            if (debug) {
                getLogger().debug("interceptPushClick, intent=%s, extras=%s",
                        intent.toString(), intent.getExtras());
            }
            // Replaces any extras from an earlier tap that handlePushClick has not yet consumed.
            pendingExtras = intent.getExtras();
        }
    }
}
