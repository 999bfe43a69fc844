// Stand-in for reCAPTCHA Enterprise's action (com.google.android.recaptcha:recaptcha), which is
// not served on Maven Central: the name of the action being checked.
package com.google.android.recaptcha;

public final class RecaptchaAction {
    final String action;

    private RecaptchaAction(String action) {
        this.action = action;
    }

    public static RecaptchaAction custom(String customAction) {
        return new RecaptchaAction(customAction);
    }
}
