package app.callback;

/**
 * Handed by a code dialog to its host when the user asks for a new code: the host reports
 * whether the code was sent, so that the dialog restarts its countdown or keeps resend enabled.
 */
public interface DialogAction {

    void onSuccess();

    void onFailure();
}
