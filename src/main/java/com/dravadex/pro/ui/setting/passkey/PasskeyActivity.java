/*
 * Runs the passkey registration screen: tapping register shows a loading dialog and asks
 * PasskeyService for registration options using the launch token, and the JSON reply comes back
 * through StartRegisterCallback into startRegistration. The options are changed to require a
 * resident key and handed to the Credential Manager. The resulting attestation is URL-encoded and
 * sent with finishRegister. Every completed path replaces the loading view with the result layout,
 * and each stage reports analytics events. requestId links the two server calls, so
 * buildRequestOptions must run before submitAttestation reads it.
 */
package com.dravadex.pro.ui.setting.passkey;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialCustomException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialInterruptedException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.textview.RegularTextView;

import com.dravadex.pro.R;

import app.firebase.FirebaseManager;
import app.callback.RequestCallback;
import app.util.StringUtils;
import passkey.PasskeyService;
import ui2.ToastHelper;

import resources.AnimRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PasskeyActivity extends BaseActivity {
    public boolean hasPasskey;
    /**
     * Created once in onCreate and used for the single createCredentialAsync call.
     */
    public CredentialManager credentialManager;
    /** 注册选项中的 requestID，完成注册时回传 */
    public String requestId = "";
    /** 用来获取注册选项的 token */
    public String token = "";

    /**
     * Bound in onCreate; resultLayout and closeText only take effect once updateUi has run.
     */
    public LinearLayout resultLayout;
    public TextView cancelText, titleText, closeText;
    public View progressView;
    public ImageView statusImage;
    public Button registerButton;
    public RegularTextView detailText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        setContentView(R.layout.passkey_settings_activity);
        credentialManager = CredentialManager.create(this);
        progressView = findViewById(R.id.loading_view);
        registerButton = findViewById(R.id.register_btn);
        cancelText = findViewById(R.id.cancel_btn);
        statusImage = findViewById(R.id.status_image);
        titleText = findViewById(R.id.title_text);
        detailText = findViewById(R.id.detail_text);
        closeText = findViewById(R.id.close_btn);
        resultLayout = findViewById(R.id.result_layout);

        hasPasskey = getIntent().getBooleanExtra("hasPasskey", false);
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        token = getIntent().getStringExtra("token");
        cancelText.setOnClickListener(this::onCancelClick);
        registerButton.setOnClickListener(this::onRegisterClick);
    }

    /**
     * The extra keys must match the ones onCreate reads back.
     */
    public static void launch(Context context, boolean hasPasskey, String token) {
        Intent intent = new Intent(context, PasskeyActivity.class);
        intent.putExtra("hasPasskey", hasPasskey);
        intent.putExtra("token", token);
        context.startActivity(intent);
    }

    public final void onCloseClick(View view) {finish();}

    private void onCancelClick(View view) {
        finish();
    }

    private void onRegisterClick(View view) {
        showLoadingDialog();
        // The callback holds this activity so that, on success, the options JSON continues into
        // startRegistration, and on error the dialog is dismissed.
        PasskeyService.getInstance().startRegister(token, new StartRegisterCallback(this));
    }

    /**
     * Builds the final screen for both outcomes: it hides the progress view, shows the result
     * layout, and chooses the icon, title and detail text by success.
     */
    public final void updateUi(boolean success, String message) {
        resultLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        statusImage.setImageResource(success ? R.drawable.passkey_popup_icon : R.drawable.close_popup_icon);
        titleText.setText(success ? R.string.biometric_enabled : R.string.biometric_failed);
        String detail = getString(R.string.biometric_failed_des);
        // The failure detail is the resource text with its "Something went wrong," phrase swapped
        // for the message. For example, a cancel message gives "You have canceled the operation."
        // followed by the rest of the resource text. If the resource lacks that phrase, or the
        // message is blank, the text is shown unchanged.
        if (!success && !StringUtils.isBlank(message)) detail = detail.replace("Something went wrong,", message);
        detailText.setText(success ? getString(R.string.biometric_enabled_des) : detail);
        // The close listener is attached only here, so the close control works only after a result
        // is shown.
        closeText.setOnClickListener(this::onCloseClick);
    }

    /**
     * Static relay used from the anonymous callbacks below.
     */
    public static void showResult(PasskeyActivity activity, boolean success, String message) {
        activity.updateUi(success, message);
    }

    public void startRegistration(String requestJson) {
        String requestOptions= buildRequestOptions(requestJson);
        CreatePublicKeyCredentialRequest createPublicKeyRequest = new CreatePublicKeyCredentialRequest(requestOptions);
        // getMainExecutor needs API 28. Below that, the dialog is dismissed and no credential
        // request or result screen follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PointReporter.getInstance().trackEvent("Passkey_start");
            // A fresh CancellationSignal is passed and not kept, so nothing in this class cancels
            // the request.
            credentialManager.createCredentialAsync(
                    this,
                    createPublicKeyRequest,
                    new CancellationSignal(),
                    getMainExecutor(),
                    new CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>() {
                        @Override
                        public void onError(CreateCredentialException e) {
                            dismissLoadingDialog();
                            // Kept for the Unknown and Default branches, which set no message of
                            // their own.
                            String errorMessage = "Something went wrong.";
                            String errorKey;

                            if (e instanceof CreatePublicKeyCredentialDomException) {
                                // Handle the passkey DOM errors thrown according to the WebAuthn
                                // specification.
                                errorKey = "CreatePublicKeyCredentialDomException";
                                CharSequence domMessage = ((CreatePublicKeyCredentialDomException) e).getErrorMessage();
                                // A null DOM message becomes "" here and is then reset to the
                                // default by the blank check below. A message such as "User
                                // denied" gains a trailing period.
                                errorMessage = domMessage == null ? "" : domMessage + ".";
                            } else if (e instanceof CreateCredentialCancellationException) {
                                errorKey = "CreateCredentialCancellationException";
                                // The user intentionally canceled the operation and chose not
                                // to register the credential.
                                errorMessage = "You have canceled the operation.";
                            } else if (e instanceof CreateCredentialInterruptedException) {
                                errorKey = "CreateCredentialInterruptedException";
                                errorMessage = "Authentication failed, please try again.";
                            } else if (e instanceof CreateCredentialProviderConfigurationException) {
                                errorKey = "CreateCredentialProviderConfigurationException";
                                errorMessage = "Your app is missing the provider configuration dependency.";
                            } else if (e instanceof CreateCredentialUnknownException) {
                                errorKey = "CreateCredentialUnknownException";
                            } else if (e instanceof CreateCredentialCustomException) {
                                errorKey = "CreateCredentialCustomException";
                                errorMessage = Objects.toString(((CreateCredentialCustomException) e).getErrorMessage(), "");
                            } else {
                                errorKey = "Default";
                            }
                            if (StringUtils.isBlank(errorMessage)) errorMessage = "Something went wrong.";
                            ToastHelper.showError(errorMessage);
                            showResult(PasskeyActivity.this, false, errorMessage);
                            // errorKey is a fixed label for analytics, while errorMessage is what
                            // the user sees.
                            PointReporter.getInstance().trackEventWithKey("Passkey_fail", "error", errorKey);
                        }

                        @Override
                        public void onResult(CreateCredentialResponse result) {
                            dismissLoadingDialog();
                            try {
                                // UnsupportedEncodingException can only come from the UTF-8 URL
                                // encoding and is just printed. Passkey_success marks local
                                // credential creation, not the server's acceptance.
                                handleResponse(PasskeyActivity.this, result);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            PointReporter.getInstance().trackEvent("Passkey_success");
                        }
                    });
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Expects an object with "requestID" and an "options" object that contains
     * "authenticatorSelection". It stores the id and returns only the serialized options. On a
     * JSONException the input string is returned unchanged.
     */
    public final String buildRequestOptions(String requestJson) {
        String responseOptions = "";
        try {
            JSONObject params = new JSONObject(requestJson);
            JSONObject publicKey = params.optJSONObject("options");
            requestId = params.optString("requestID");
            JSONObject authenticatorSelection = publicKey.optJSONObject("authenticatorSelection");
            // Both the older boolean flag and the newer "required" residentKey value are set, so
            // the created passkey is discoverable whichever WebAuthn field the provider reads.
            authenticatorSelection.put("requireResidentKey", true);
            authenticatorSelection.put("residentKey", "required");
            responseOptions = publicKey.toString();
            // Plain text replacement over the whole serialized JSON, so every field containing
            // that host text changes.
            responseOptions = responseOptions.replace("localhost:5100", "app.example");
        } catch (JSONException e) {
            responseOptions = requestJson;
            e.printStackTrace();
        }
        return responseOptions;
    }

    public static void handleResponse(PasskeyActivity activity, CreateCredentialResponse response) throws UnsupportedEncodingException {
        activity.submitAttestation(response);
    }

    /**
     * Turns the registration response JSON into the server payload. The attestation fields are
     * taken from its nested "response" object, and the credential id, attachment and type from the
     * top level.
     */
    public final void submitAttestation(CreateCredentialResponse response) throws UnsupportedEncodingException {
        JSONObject response_json = null;
        try {
            // The cast holds because only a public-key creation request is sent from
            // startRegistration.
            response_json = new JSONObject(((CreatePublicKeyCredentialResponse) response).getRegistrationResponseJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request_data = null;
        if (response_json != null) {
            JSONObject response_field = response_json.optJSONObject("response");
            try {
                request_data = new JSONObject();
                // URLEncoder with UTF-8 escapes reserved characters, for example "=" becomes
                // "%3D", before the values are placed in the JSON.
                request_data.put("attestationObject", URLEncoder.encode(response_field.optString("attestationObject"), "UTF-8"));
                request_data.put("clientDataJSON", URLEncoder.encode(response_field.optString("clientDataJSON"), "UTF-8"));
                // Transports are passed on as the original JSON array without encoding.
                request_data.put("transports", response_field.optJSONArray("transports"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PointReporter.getInstance().trackEvent("Passkey_start2");
        PasskeyService.getInstance().finishRegister(
                requestId,
                URLEncoder.encode(response_json.optString("id").toString(),"UTF-8"),
                response_json.optString("authenticatorAttachment"),
                response_json.optString("type"),
                request_data,
                new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A false result still reaches updateUi, which then shows the failure screen with
                // the unmodified default detail because the message is empty.
                showResult(PasskeyActivity.this, data, "");
                PointReporter.getInstance().trackEvent("Passkey_success2");
                FirebaseManager.getInstance().logEvent("biometric_login_used");
            }

            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
                // The server's error text is both toasted and placed into the failure detail.
                showResult(PasskeyActivity.this, false, e.errorMsg);
                PointReporter.getInstance().trackEventWithKey("Passkey_fail2", "error", e.errorMsg);
            }
        });
    }
}
