package app.resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Ids {
    public static int cancelButton = 2131366144;
    public static int closeButton = 2131366191;
    public static int codeSection = 2131366211;
    public static int countdownLabel = 2131366251;
    public static int firstCodeInput = 2131366408;
    public static int hintCancelButton = 2131366460;
    public static int hintCodeText = 2131366461;
    public static int hintConfirmButton = 2131366462;
    public static int hintText = 2131366463;
    public static int infoButton = 2131366503;
    public static int resendButton = 2131367218;
    public static int resendLabel = 2131367221;
    public static int secondCodeInput = 2131367328;
    public static int secondCodeLayout = 2131367329;
    public static int submitButton = 2131367432;
    public static int titleText = 2131367515;
}
