package resources;

import com.dravadex.pro.R;

/**
 * Styleable arrays and their attribute indices, from the app's R (attribute ids are assigned by aapt).
 */
public final class Styleables {
    public static int[] SettingTopBar = R.styleable.SettingTopBar;
    public static int SettingTopBar_rightImage = R.styleable.SettingTopBar_rightImage;
    public static int SettingTopBar_showLeftImage = R.styleable.SettingTopBar_showLeftImage;
    public static int SettingTopBar_title = R.styleable.SettingTopBar_title;
    public static int[] TradeCheckbox = R.styleable.TradeCheckbox;
    public static int TradeCheckbox_dashContent = R.styleable.TradeCheckbox_dashContent;
    public static int TradeCheckbox_title = R.styleable.TradeCheckbox_title;
}
