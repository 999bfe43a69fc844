/*
 * Runs process-wide startup for the app. onCreate stores the application context in a static
 * field, wires the shared user-session provider and sets the log level. Only in the main process
 * does it also start the background services and load settings. In every process it then sets up
 * Firebase, activity tracking, toasts, file logging and the Zendesk messaging SDK, whose
 * authentication delegate gets a token through requestZendeskToken and ResultCallback. Last, it
 * installs a crash handler that reports a trimmed message and then passes the crash on to the
 * previous handler.
 */
package com.dravadex.pro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import base.AppContextHolder;

import core.SettingsHolder;
import core.UserSession;

import alert.UserManagerProvider;

import app.config.cache.MarketInfoCache;
import app.device.DeviceInfo;
import app.firebase.FirebaseManager;
import app.firebase.RemoteConfigManager;
import app.kline.KlineCacheManager;
import app.market.MarketListManager;
import app.trades.LastTradeStore;
import app.util.AppConfig;
import app.websocket.SocketManager;

import com.dravadex.pro.manager.ResourceManager;
import com.dravadex.pro.manager.setting.model.LanguageSetting;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.message.MessageService;
import com.dravadex.pro.point.PointReporter;

import java.util.List;

import logging.AppLog;
import logging2.FileLogger;

import nativebridge.NativeStrings;

import orderbook.OrderBookManager;

import kotlin.jvm.functions.Function1;

import socket.SocketQualityMonitor;

import ui.ActivityTracker;

import ui2.ToastHelper;

import zendesk.android.Zendesk;
import zendesk.android.events.ZendeskEvent;
import zendesk.android.events.ZendeskEventListener;
import zendesk.messaging.android.DefaultMessagingFactory;

public class DravadexApplication extends Application {
    /**
     * This is assigned in onCreate, so it is null before then.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The session provider's getters read the current token, the encoded device info and the app
     * language on every call, so the values follow later logins or language changes.
     */
    public final void initSdks(Application application) {
        AppContextHolder.init(application);

        AppContextHolder.setUserSessionProvider(new UserSession() {
            @Override
            public String getToken() {
                return UserManagerProvider.getInstance().getToken();
            }

            @Override
            public String getDeviceId() {
                return DeviceInfo.getInstance().getEncodedDeviceInfo();
            }

            @Override
            public String getLanguage() {
                return LanguageSetting.getAppLanguage();
            }
        });
    }

    /**
     * Non-release builds use Log.WARN unless AppLog is already enabled. Release builds, or builds
     * with AppLog enabled, use Log.VERBOSE.
     */
    public final void initLogLevel() {
        // Log level depends on the build type and the debug flag
        AppLog.setLevel(!AppConfig.isRelease() && !AppLog.isEnabled() ? Log.WARN : Log.VERBOSE);
    }

    public final void startServices() {
        // This one starts on the calling thread. The other services are queued as one Runnable on
        // the socket manager's handler and run there in the listed order, not within this call.
        MarketInfoCache.getInstance().start();
        SocketManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                SocketQualityMonitor.getInstance().init();
                OrderBookManager.getInstance().start();
                KlineCacheManager.getInstance().register();
                MarketListManager.getInstance().registerListener();
                FundService.getInstance().startListening();
                LastTradeStore.getInstance().start();
                ExchangeService.getInstance().startListening();
                MessageService.getInstance().start();
            }
        });
    }

    /**
     * Check if current process is main process
     *
     * @param context Application context
     * @return true if main process, false otherwise
     */
    public final boolean isMainProcess(Context context) {
        // Finds this process in the running-process list by pid and returns whether its name
        // equals the package name. If the pid is not in the list, or any exception is thrown (for
        // example on a null list), the method falls back to true and treats the process as the
        // main one.
        try {
            int pid = android.os.Process.myPid();
            String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
                if (processInfo.pid == pid) {
                    // Check if process name equals package name (main process)
                    return processInfo.processName.equals(packageName);
                }
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * A logged-out user gets null at once and no request is made. Otherwise ResultCallback passes
     * back the fetched token, or null on error.
     */
    public final void requestZendeskToken(Throwable failure, Function1 callback) {
        if (!UserManagerProvider.getInstance().isLoggedIn()) {
            callback.invoke(null);
            return;
        }
        ResourceManager.getInstance().fetchZendeskToken(new ResultCallback(this, callback));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PointReporter.getInstance().markSessionStart();

        boolean isMainProcess = isMainProcess(this);
        // This is assigned before ToastHelper.init below, which is passed this field.
        appContext = getApplicationContext();

        initSdks(this);
        initLogLevel();
        DeviceInfo.getInstance().setContext(this);

        // Services and settings load only in the main process, so the app's other processes skip
        // them.
        if (isMainProcess) {
            startServices();
            SettingsHolder.getInstance().load();
        }

        FirebaseManager.getInstance().fetchInstanceId(this);
        
        // Initialize RemoteConfigManager only for main process
        if (isMainProcess) {
            RemoteConfigManager.getInstance();
        }
        
        ActivityTracker.getInstance().init(this);
        ToastHelper.init(appContext);
        FileLogger.getInstance();

        // Initialize Zendesk
        Zendesk.initialize(
                this,
                NativeStrings.getSecondString(),
                zendesk -> PointReporter.getInstance().trackEventData("zendesk_init", "status_success"),
                error -> PointReporter.getInstance().trackEventData("zendesk_init", "fail=" + error.getMessage()),
                new DefaultMessagingFactory()
        );

        // Routes each Zendesk token request to requestZendeskToken.
        Zendesk.Companion.setAuthenticationDelegate((failure, callback) -> requestZendeskToken(failure, callback));
        // Reports three event kinds to analytics by name and ignores every other Zendesk event.
        ZendeskEventListener listener = new ZendeskEventListener() {
            @Override
            public void onEvent(ZendeskEvent zendeskEvent) {
                if (zendeskEvent instanceof ZendeskEvent.UnreadMessageCountChanged) {
                    PointReporter.getInstance().trackEventData("zendeskEvent", "UnreadMessageCountChanged");
                } else if (zendeskEvent instanceof ZendeskEvent.AuthenticationFailed) {
                    PointReporter.getInstance().trackEventData("zendeskEvent", "AuthenticationFailed");
                } else if (zendeskEvent instanceof ZendeskEvent.FieldValidationFailed) {
                    PointReporter.getInstance().trackEventData("zendeskEvent", "FieldValidationFailed");
                }
            }
        };
        Zendesk.getInstance().addEventListener(listener);

        // The previous handler is captured before it is replaced, so crashes still reach it and
        // keep the platform's normal crash handling.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            String message = throwable.getMessage();
            // The message is cut to at most 200 characters, and then each run of line breaks
            // becomes ';'. For example, "a" then a carriage return and line feed then "b" gives
            // "a;b", and a null message gives an empty string.
            String crashSummary = (message == null ? "" : message.substring(0, Math.min(message.length(), 200)))
                    .replaceAll("[\\r\\n]+", ";");
            PointReporter.getInstance().trackEventData("dravadex_crash", crashSummary);
            // With no previous handler, the crash is only reported and is not passed on.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
