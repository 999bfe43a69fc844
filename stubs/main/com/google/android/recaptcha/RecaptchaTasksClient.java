// Stand-in for reCAPTCHA Enterprise's client (com.google.android.recaptcha:recaptcha), which is
// not served on Maven Central. It checks nothing: every action gets a token that names the action,
// so that the code goes on to its server request (the stand-in server accepts any token).
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecaptchaTasksClient {

    RecaptchaTasksClient() {
    }

    public Task<String> executeTask(RecaptchaAction action) {
        return Tasks.forResult("recaptcha-stand-in:" + action.action);
    }
}
