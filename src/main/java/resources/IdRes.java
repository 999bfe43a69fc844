/*
 * Names view ids for verification-code input, send and resend controls, quantity and trigger
 * inputs, seek bars and dialog buttons, for use with findViewById.
 */
package resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class IdRes {
    /**
     * btn_cancel and btn_close carry the same ids as in ViewIds, and btn_confirm the same as
     * Id.btn_confirm.
     */
    public static int btn_cancel = 2131366106;
    public static int btn_close = 2131366107;
    public static int btn_confirm = 2131366108;
    public static int btn_help = 2131366114;
    public static int btn_resend = 2131366123;
    public static int code_input_layout = 2131366212;
    public static int input_code = 2131366517;
    public static int input_email = 2131366519;
    public static int ivCoinIcon = 2131366569;
    public static int iv_back = 2131366583;
    public static int ll_content = 2131366811;
    public static int ll_send_code = 2131366841;
    public static int percentPicker = 2131367073;
    public static int qtyInput = 2131367175;
    public static int qtySeekBar = 2131367177;
    public static int roiSeekBar = 2131367266;
    public static int triggerInput = 2131367576;
    public static int triggerTypeSelector = 2131367578;
    public static int tvCoinName = 2131367589;
    public static int tvHint = 2131367593;
    public static int tvPriceType = 2131367598;
    /**
     * tvTitle and tv_title are two different ids, so a view declared with one won't be found
     * through the other; tv_title alone matches ResId, Id and ViewIds.
     */
    public static int tvTitle = 2131367606;
    public static int tv_code_hint = 2131367642;
    public static int tv_countdown = 2131367660;
    public static int tv_message = 2131367736;
    public static int tv_resend = 2131367796;
    public static int tv_send_code = 2131367810;
    public static int tv_submit = 2131367829;
    public static int tv_title = 2131367843;
}
