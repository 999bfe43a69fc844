package app.dialogs;

import com.dravadex.pro.view.VerificationDialog;

/**
 * The default answer of a VerificationDialog.VerifyListener that checks one code only: a pair of
 * codes (email and phone) is not verified, so the call does nothing.
 */
public class DialogListenerUtils {
    public static void verifyPair(VerificationDialog.VerifyListener listener, VerificationDialog dialog, String first, String second, boolean isExpanded) {}
}
