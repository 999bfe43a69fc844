/*
 * Receives Firebase Cloud Messaging callbacks, records push receipts and token changes, and hands
 * data messages to the shared PushMessageHandler. handleIntent runs first for each incoming intent
 * and records a receipt before the base class dispatches to onMessageReceived. onMessageReceived
 * reports the message id, lets Braze claim its own messages, appends the extras to
 * PushMessageHandler.clickLog and passes the rest on. New tokens are saved to an MMKV store, and
 * FirebasePushClickActivity reuses reportPushEvent for the open event.
 */
package com.dravadex.pro.third.firebase;

import android.content.Intent;
import android.text.TextUtils;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravadex.pro.point.PointReporter;

import app.device.DeviceInfo;
import logging.AppLog;
import logging.Logger;
import app.prefs.PrefsRegistry;
import app.firebase.PushMessageHandler;

import org.json.JSONObject;

public class DravadexFirebaseMsgService extends FirebaseMessagingService {


    /**
     * Read once when the class loads, so later changes to AppLog's setting are not seen by this
     * flag.
     */
    public static final boolean logEnabled = AppLog.isEnabled();

    public static Logger getLogger() {
        return AppLog.withTag("Firebase.MsgService");
    }

    public static final int PUSH_CLIENT_RECEIVED = 1;

    public static final int PUSH_CLIENT_OPEN = 2;

    /**
     * Maps action to an event name, and any other value leaves the name null. It builds the
     * parameters from the JSON in the intent's eventRecord extra, or an empty object when that
     * extra is null or empty, then adds the device udid as bid1. The result is logged only when
     * logging is on, and malformed JSON is caught and logged.
     */
    public static void reportPushEvent(int action, Intent intent) {
        if (intent == null) return;

        try {
            // 事件
            String eventName = null;
            if (action == PUSH_CLIENT_RECEIVED) {
                eventName = "client_push_received";
            } else if (action == PUSH_CLIENT_OPEN) {
                eventName = "client_push_open";
            }

            // 参数
            String eventRecord = intent.getStringExtra("eventRecord");
            JSONObject params;
            if (TextUtils.isEmpty(eventRecord)) {
                params = new JSONObject();
            } else {
                params = new JSONObject(eventRecord);
            }

            params.put("bid1", DeviceInfo.getInstance().getUdid());
            if (logEnabled) {
                getLogger().debug("reportPushEvent, eventName=%s, params=%s", eventName, params);
            }

        } catch (Exception e) {
            if (logEnabled) {
                getLogger().errorMessage("reportPushEvent, error=%s", e);
            }
        }
    }

    public static void saveFirebaseToken(String token) {
        // Stored under firebase_message_token in the dravadex_app_settings store, so a new token
        // overwrites the previous one.
        PrefsRegistry.getMmkv("dravadex_app_settings").putString("firebase_message_token", token);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (logEnabled) {
            getLogger().debug("handleIntent, intent=%s, extras=%s", intent, intent.getExtras());
        }

        // 仅针对"收到"做记录
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            reportPushEvent(PUSH_CLIENT_RECEIVED, intent);
        }

        // Must stay last so the base class still dispatches the intent to onMessageReceived and
        // the other callbacks.
        super.handleIntent(intent);
    }

    @Override
    public void onDeletedMessages() {
        if (logEnabled) {
            getLogger().debug("onDeletedMessages");
        }
    }

    /**
     * 通知/消息送达，都会收到这个接口调用
     *
     * @param remoteMessage the received message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (logEnabled) {
            getLogger().debug("onMessageReceived: id=%s, data=%s", remoteMessage.getMessageId(), remoteMessage.toIntent().getExtras().toString());
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                getLogger().debug("notification, title=%s, body=%s, img=%s,  action=%s",
                        notification.getTitle(), notification.getBody(), notification.getImageUrl(), notification.getClickAction());
            }
        }

        // Analyze
        PointReporter.getInstance().trackEventData("onPushMessageReceived", remoteMessage.getMessageId());

        // Braze
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
            return;
        }

        // Appends this message's extras, followed by ", ", to the shared clickLog string.
        PushMessageHandler.clickLog = PushMessageHandler.clickLog + remoteMessage.toIntent().getExtras().toString() + ", ";

        try {
            // 关键词 AF 过滤
            if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
                return;
            }

            // 处理
            PushMessageHandler.getInstance().handleReceivedMessage(remoteMessage);
        } catch (Exception e) {
            getLogger().error(e);
        }
    }

    /**
     * 消息发送成功时，回调此接口。
     *
     * @param msgId ID of the message that was sent.
     */
    @Override
    public void onMessageSent(String msgId) {
        if (logEnabled) {
            getLogger().debug("onMessageSent：" + " %s", msgId);
        }
    }

    /**
     * FCM 会为每个 app 生成一个唯一标识，当此标识变更时，就会收到这个接口回调。
     * 接口生成、更新都会收到这个接口回调。
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (logEnabled) {
            getLogger().debug("onNewToken: %s", token);
        }

        saveFirebaseToken(token);
    }

    /**
     * @param msgId the id of the message that was being sent.
     * @param e     an object that provides the details of the error.
     */
    @Override
    public void onSendError(String msgId, Exception e) {
        if (logEnabled) {
            getLogger().errorWith(e, "onSendError: %s", msgId);
        }
    }
}
