/*
 * Wraps the reCAPTCHA client behind a check that Google Play services is present, so callers get
 * an error instead of a verification attempt on devices without it. The availability result is
 * fixed at construction. verify forwards to the inner client only while that result and the
 * client's own availability flag both hold.
 */
package app.captcha;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import base.AppContextHolder;

/**
 * Google Play Service验证码实现类
 * 用于处理reCAPTCHA验证
 */
public class PlayServicesCaptcha extends MRTDDocumentService {

    public final boolean available;
    public final RecaptchaClient recaptcha;

    public PlayServicesCaptcha(AppCompatActivity activity) {
        super(activity);
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(AppContextHolder.getContext());
        // Only an exact SUCCESS counts; any other status, including one the user could resolve,
        // leaves the inner client null.
        available = resultCode == ConnectionResult.SUCCESS;
        recaptcha = available ? new RecaptchaClient(activity) : null;
    }

    @Override
    public void verify(String token, ResultCallback callback) {
        if (!available || recaptcha == null || !recaptcha.isClientAvailable()) {
            if (available && recaptcha != null) {
                recaptcha.isClientAvailable();
            }
            callback.onError(0, "error");
            return;
        }

        recaptcha.verify(token, new ResultCallback() {
            @Override
            public void onSuccess(int result, String data) {
                callback.onSuccess(result, data);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }
}
