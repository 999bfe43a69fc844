/*
 * Runs a one-shot passkey sign-in through the Jetpack CredentialManager, using the request JSON,
 * context and AuthCallback fixed by the constructor. authenticate arms a 15-second timeout on a
 * main-thread Handler. On Android 9 and later it then asks for a public-key credential
 * asynchronously, and a credential result that arrives removes the timeout and is forwarded to the
 * callback. Each outcome is also reported as an analytics event. On older versions no request is
 * made and the callback gets an error at once, while describeError turns these exception types
 * into user-facing text.
 */
package com.dravadex.pro.ui.setting.passkey;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.dravadex.pro.point.PointReporter;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

public class PasskeyAuth {

    public  String tag="PasskeyAuthUtils";

    public void authenticate() {

        CredentialManager credentialManager = CredentialManager.create(context);

        // The request JSON is passed to the public-key option as is; its contents come from the
        // caller.
        GetPublicKeyCredentialOption getCredOption = new GetPublicKeyCredentialOption(requestJson);

        GetCredentialRequest getRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(getCredOption)
                .build();
        // Built fresh on each call and stored in the field so the result handlers and the
        // pre-Android 9 branch can remove this exact runnable.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The timeout is reported as an interrupted exception, so describeError shows
                    // it as a timeout.
                    GetCredentialException timeoutException = new GetCredentialInterruptedException("15s timeout");
                    callback.onTimeout(timeoutException);
                    PointReporter.getInstance().trackEvent(
                            "Passkey_timeout_15"
                    );
                }
            }
        };
        // Posted before the version check. It fires only if no credential callback arrives within
        // 15000 ms, and the pre-Android 9 branch removes it right away.
        handler.postDelayed(timeoutTask, 15000);
        // Context.getMainExecutor exists only from API 28, which is why the request is limited to
        // Android 9 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            PointReporter.getInstance().trackButtonClick(
                    "Passkey_start3", "passkeyAuth"
            );
            // The main executor delivers results on the main thread, the same thread the handler
            // runs the timeout on, so removing the timeout and running it cannot overlap.
            credentialManager.getCredentialAsync(context, getRequest, new CancellationSignal(),
                    context.getMainExecutor(), new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onError(GetCredentialException e) {
                            // Cancels the pending timeout first so the callback does not also
                            // receive onTimeout.
                            handler.removeCallbacks(timeoutTask);
                            callback.onError(e);
                            PointReporter.getInstance().trackEventWithKey(
                                    "Passkey_fail3",
                                    "error", e.getMessage()
                            );
                        }

                        @Override
                        public void onResult(GetCredentialResponse result) {
                            handler.removeCallbacks(timeoutTask);
                            callback.onSuccess(result);
                            Credential cred = result.getCredential();
                            // Credential fields are only read here, not used further
                            if (cred instanceof PublicKeyCredential) {
                                ((PublicKeyCredential)cred).getAuthenticationResponseJson();
                            }else if(cred instanceof PasswordCredential){
                                PasswordCredential passwordCredential = (PasswordCredential)cred;
                                passwordCredential.getId();
                                passwordCredential.getPassword();
                            }else {
                                cred.getClass();
                            }
                            PointReporter.getInstance().trackEvent(
                                    "Passkey_success3"
                            );
                        }
                    }
            );
        } else {
            // Fails at once with the same interrupted exception type a timeout uses, so the user
            // sees the timed-out message. The posted timeout is removed so it does not fire a
            // second time.
            GetCredentialException timeoutException = new GetCredentialInterruptedException("15s timeout");
            handler.removeCallbacks(timeoutTask);
            callback.onError(timeoutException);
            PointReporter.getInstance().trackEvent(
                    "Passkey_28_timeout_15"
            );
        }
    }

    /**
     * Bound to the main looper so the timeout runs on the UI thread whatever thread authenticate
     * is called from.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timeoutTask;
    public String requestJson;
    public Context context;
    public AuthCallback callback;

    public PasskeyAuth(String requestJson, Context context, AuthCallback callback) {
        this.requestJson = requestJson;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Receives the outcome of authenticate: a response, a credential error, or the 15-second
     * timeout.
     */
    public interface AuthCallback {
        void onSuccess(GetCredentialResponse result);
        void onError(GetCredentialException e);
        void onTimeout(GetCredentialException e);
    }

    /**
     * Checks the exception's subclass in turn and returns a fixed message. Null gives an empty
     * string, and any other GetCredentialException subclass gives the generic failure text. The
     * timeout and the pre-Android 9 case both map to the timed-out message because both use
     * GetCredentialInterruptedException.
     */
    public static String describeError(GetCredentialException exception) {
        if (exception == null) return "";
        if (exception instanceof GetCredentialCancellationException) {
            return "You've canceled the operation.";
        }
        if (exception instanceof NoCredentialException) {
            return "No passkey was found.";
        }
        if (exception instanceof GetCredentialUnsupportedException) {
            return "Passkeys are not supported on this device.";
        }
        if (exception instanceof GetCredentialInterruptedException) {
            return "Verification timed out.";
        }
        return "Verification failed: unknown error.";
    }
}
