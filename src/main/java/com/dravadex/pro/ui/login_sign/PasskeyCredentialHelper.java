/*
 * Builds a Credential Manager request for a Google ID token and turns the asynchronous answer into
 * a GoogleIdTokenCredential delivered through CredentialCallback. requestCredential configures the
 * Google ID option and sends the request. A result comes back through handleCredential to
 * handleResult, which converts it, while request failures go straight to onError.
 */
package com.dravadex.pro.ui.login_sign;

import android.app.Activity;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public class PasskeyCredentialHelper {
    public interface CredentialCallback {
        void onSuccess(GoogleIdTokenCredential googleAccount);

        void onError(Exception e);
    }

    /**
     * Delegates unchanged to handleResult, and is the entry point used by the request callback
     * below.
     */
    public static void handleCredential(GetCredentialResponse result, CredentialCallback callback) {
        handleResult(result, callback);
    }

    public static void handleResult(GetCredentialResponse credential, CredentialCallback callback) {
        // Any failure here is reported through onError instead of being thrown, including a
        // credential that is not a CustomCredential (a ClassCastException) or data that createFrom
        // rejects.
        try {
            GoogleIdTokenCredential googleAccount = GoogleIdTokenCredential.createFrom(((CustomCredential) credential.getCredential()).getData());
            callback.onSuccess(googleAccount);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public static void requestCredential(Activity activity, String title, boolean requestVerifiedPhoneNumber, boolean onlyAuthorizedAccount, String nonce, CredentialCallback credentialCallback) {
        CredentialManager credentialManager = CredentialManager.create(activity);
        // The title argument is used as the server client ID. The nonce, the verified phone number
        // flag and the filter limiting the choice to accounts already authorized for the app are
        // passed to the option as given.
        GetGoogleIdOption googleOption = new GetGoogleIdOption.Builder().setServerClientId(title).setRequestVerifiedPhoneNumber(requestVerifiedPhoneNumber).setFilterByAuthorizedAccounts(onlyAuthorizedAccount).setNonce(nonce).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(googleOption).build();
        // Context.getMainExecutor exists from API 28, so the request is only issued on API 28 or
        // higher, and its callbacks then run on the main thread.
        if (Build.VERSION.SDK_INT >= 28) {
            credentialManager.getCredentialAsync(activity, request, new CancellationSignal(), activity.getMainExecutor(), new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onError(GetCredentialException e) {
                    credentialCallback.onError(e);
                }

                @Override
                public void onResult(GetCredentialResponse result) {
                    handleCredential(result, credentialCallback);
                }
            });
        }
    }
}
