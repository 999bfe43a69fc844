/*
 * Obtains reCAPTCHA tokens for a named action and reports them through ResultCallback, caching one
 * tasks client in tasksClient. The constructor hooks the activity lifecycle so that a client is
 * requested on create and requested again on destroy. verify uses the cached client when it is set
 * and otherwise requests one first. Failures go through handleError, which may clear
 * clientAvailable, after which PlayServicesCaptcha stops calling verify.
 */
package app.captcha;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;

import logging.AppLog;
import logging.Logger;
import app.util.AppConfig;
import app.util.VersionUtils;
import nativebridge.NativeStrings;

/**
 * reCAPTCHA客户端实现类
 * 处理reCAPTCHA验证
 */
public class RecaptchaClient extends MRTDDocumentService {
    /**
     * Static final, so it is read once when the class loads; changing the log setting later has no
     * effect here.
     */
    public static final boolean loggingEnabled = AppLog.isEnabled();

    /**
     * Starts true and is only ever set false, by handleError; nothing in this class sets it back.
     */
    public boolean clientAvailable = true;
    public RecaptchaTasksClient tasksClient = null;

    public Long retryTimeout;
    public AppCompatActivity hostActivity;

    public RecaptchaClient(AppCompatActivity activity) {
        super(activity);
        AppConfig.getInstance();
        // Passed as the timeout to each Recaptcha.getTasksClient call made by this instance.
        retryTimeout = 20000L;

        this.hostActivity = activity;
        // A newly added lifecycle observer is brought up to the owner's current state, so
        // ON_CREATE is delivered here even if the activity was already created.
        activity.getLifecycle().addObserver(new LifecycleEventObserver(){

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    initClient(false, null, null);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    releaseClient();
                }
            }
        });
    }

    @Override
    public void verify(String token, ResultCallback callback) {
        if (loggingEnabled) {
            getLogger().debug("requestRecaptcha: %s", token);
        }
        // An empty token or a null callback ends the call silently: no callback fires, so a caller
        // waiting on the result hears nothing.
        if (TextUtils.isEmpty(token) || callback == null) {
            return;
        }
        // Fast path that reuses the client cached by an earlier initClient, releaseClient or
        // verify.
        if (this.tasksClient != null) {
            tasksClient.executeTask(RecaptchaAction.custom(token)).addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String recaptchaToken) {
                    if (loggingEnabled) {
                        getLogger().debug("requestRecaptcha success, token length = %s",
                                recaptchaToken == null ? 0 : recaptchaToken.length());
                    }
                    if (TextUtils.isEmpty(recaptchaToken)) {
                        callback.onError(0, "Recaptcha token is null");
                        return;
                    }
                    // Success always reports result code 2 with the token as data; an empty or
                    // null token becomes an error with code 0.
                    callback.onSuccess(2, recaptchaToken);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    handleError(callback, e);
                }
            });
            return;
        }
        // No client is cached yet, for example before the ON_CREATE request has returned, so one
        // is requested, cached, and used at once for the same action.
        Recaptcha.getTasksClient(hostActivity.getApplication(), NativeStrings.getFirstString(), retryTimeout)
                .addOnSuccessListener(new OnSuccessListener<RecaptchaTasksClient>() {
                    @Override
                    public void onSuccess(RecaptchaTasksClient newClient) {
                        // 更新客户端引用
                        tasksClient = newClient;
                        newClient.executeTask(RecaptchaAction.custom(token)).addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String recaptchaToken) {
                                if (loggingEnabled) {
                                    getLogger().debug("requestRecaptcha success, token length = %s",
                                            recaptchaToken == null ? 0 : recaptchaToken.length());
                                }
                                if (TextUtils.isEmpty(recaptchaToken)) {
                                    callback.onError(0, "Recaptcha token is null");
                                    return;
                                }
                                callback.onSuccess(2, recaptchaToken);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                handleError(callback, e);
                            }
                        });
                        
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 处理客户端初始化失败
                        handleError(callback, e);
                    }
                });
    }

    /**
     * Requests a tasks client and caches it on success; a failure is dropped and leaves
     * tasksClient as it was, so the next verify requests one again.
     */
    public final void initClient(boolean flag, String action, ResultCallback resultCallback) {
        if (loggingEnabled) {
            getLogger().debug("initClient");
        }
        Recaptcha.getTasksClient(hostActivity.getApplication(), NativeStrings.getFirstString(), retryTimeout)
                .addOnSuccessListener(new OnSuccessListener<RecaptchaTasksClient>() {
                    @Override
                    public void onSuccess(RecaptchaTasksClient newClient) {
                        // 更新客户端引用
                        tasksClient = newClient;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    public boolean isClientAvailable() {
        return clientAvailable;
    }

    public final Logger getLogger() {
        // The tag carries the host activity's simple class name, so logs from instances on
        // different screens can be told apart.
        return AppLog.withTag("RecaptchaClient-" + activity.getClass().getSimpleName());
    }

    /**
     * Logs the failure, then reports code 0 while the client is still usable and 1 once it has
     * been marked unusable. An ApiException with status 17, or with status 7 when
     * VersionUtils.isSpecialVersion() is true, clears clientAvailable. For example, status 7 on a
     * normal version keeps the flag and yields onError(0, message).
     */
    public final void handleError(ResultCallback callback, Exception e) {
        if (loggingEnabled) {
            getLogger().errorWith(e, "requestRecaptcha fail");
        }
        if (e instanceof ApiException) {
            ApiException ae = (ApiException)e;
            if (ae.getStatusCode() == 17 || VersionUtils.isSpecialVersion() && ae.getStatusCode() == 7) {
                clientAvailable = false;
            }
            if (loggingEnabled) {
                getLogger().errorMessage("code=%s, status=%s, msg=%s", ae.getStatusCode(), ae.getStatus(), ae.getStatusMessage());
            }
        }
        // clientAvailable never resets, so after a code 1 here, later verify calls through
        // PlayServicesCaptcha fail at once with code 0 and the message "error".
        callback.onError(clientAvailable ? 0 : 1, e.getMessage());
    }

    /**
     * Runs on ON_DESTROY; it requests a tasks client and stores it the same way initClient does.
     */
    public final void releaseClient() {
        if (loggingEnabled) {
            getLogger().debug("releaseClient");
        }
        Recaptcha.getTasksClient(hostActivity.getApplication(), NativeStrings.getFirstString(), retryTimeout)
                .addOnSuccessListener(new OnSuccessListener<RecaptchaTasksClient>() {
                    @Override
                    public void onSuccess(RecaptchaTasksClient newClient) {
                        // 更新客户端引用
                        tasksClient = newClient;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }
}
