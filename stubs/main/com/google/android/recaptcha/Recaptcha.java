// Stand-in for reCAPTCHA Enterprise's entry point (com.google.android.recaptcha:recaptcha), which
// is not served on Maven Central. It hands out a stand-in client without reaching Google.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey, long timeout) {
        return Tasks.forResult(new RecaptchaTasksClient());
    }
}
