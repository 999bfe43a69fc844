// Stand-in for the Play Services credential provider of androidx.credentials:
// credentials-play-services-auth (served only from Google's repository). It verifies nothing and
// asks the user nothing: a Google ID token request gets a stand-in Google account, a passkey
// request gets a stand-in passkey assertion for the request's challenge, and a passkey creation
// gets a stand-in registration. The stand-in server accepts these as they are.
package androidx.credentials.playservices;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class CredentialProviderPlayServicesImpl implements CredentialProvider {
    static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    static final String STAND_IN_EMAIL = "google.user@example.com";
    static final String STAND_IN_PASSKEY_ID = "c3RhbmQtaW4tcGFzc2tleQ";

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here; the Play Services provider reports availability only when Google Play
        // services is usable on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // The cancellation signal is never checked, whereas the Play Services provider stops
        // without calling back once the request is cancelled.
        for (CredentialOption option : request.getCredentialOptions()) {
            if (TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType())) {
                Bundle data = new Bundle();
                data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", STAND_IN_EMAIL);
                data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", "google-id-token:" + STAND_IN_EMAIL);
                data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME", "Google User");
                GetCredentialResponse response = new GetCredentialResponse(new CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data));
                executor.execute(() -> callback.onResult(response));
                return;
            }
            if (option instanceof GetPublicKeyCredentialOption) {
                String challenge = readChallenge(((GetPublicKeyCredentialOption) option).getRequestJson());
                // Authenticator data and signature are left empty, and clientDataJSON holds only
                // type and challenge. A real WebAuthn assertion is signed, and its client data
                // also names the origin.
                String json = "{\"id\":\"" + STAND_IN_PASSKEY_ID + "\",\"rawId\":\"" + STAND_IN_PASSKEY_ID + "\",\"type\":\"public-key\","
                        + "\"response\":{\"clientDataJSON\":\"" + clientData("webauthn.get", challenge) + "\","
                        + "\"authenticatorData\":\"\",\"signature\":\"\",\"userHandle\":\"\"}}";
                GetCredentialResponse response = new GetCredentialResponse(new PublicKeyCredential(json));
                executor.execute(() -> callback.onResult(response));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("No stand-in credential for this request")));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        if (request instanceof CreatePublicKeyCredentialRequest) {
            String challenge = readChallenge(((CreatePublicKeyCredentialRequest) request).getRequestJson());
            String json = "{\"id\":\"" + STAND_IN_PASSKEY_ID + "\",\"rawId\":\"" + STAND_IN_PASSKEY_ID + "\",\"type\":\"public-key\","
                    + "\"response\":{\"clientDataJSON\":\"" + clientData("webauthn.create", challenge) + "\",\"attestationObject\":\"\"}}";
            CreateCredentialResponse response = new CreatePublicKeyCredentialResponse(json);
            executor.execute(() -> callback.onResult(response));
            return;
        }
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Only passkeys are created by the stand-in")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Succeeds without clearing anything; the Play Services provider signs the user out of its
        // identity client before reporting success.
        executor.execute(() -> callback.onResult(null));
    }

    private static String readChallenge(String requestJson) {
        try {
            JSONObject options = new JSONObject(requestJson);
            if (options.has("publicKey")) {
                options = options.getJSONObject("publicKey");
            }
            return options.optString("challenge", "");
        } catch (JSONException e) {
            return "";
        }
    }

    private static String clientData(String type, String challenge) {
        String json = "{\"type\":\"" + type + "\",\"challenge\":\"" + challenge + "\"}";
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
