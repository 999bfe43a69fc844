/*
 * Exposes two sets of static int arrays and index positions into them. In the first set, each
 * ATTRS_ array has INDEX fields that name positions within that array. The second set aliases
 * R.styleable arrays and index constants under unqualified names. These follow the Android
 * styleable pattern, where an array is passed to obtainStyledAttributes and an index picks a value
 * from the returned TypedArray. Every field is public, static and non-final, so any code can
 * reassign it, and readers see whatever was last written.
 */
package app.resources;

import com.dravadex.pro.R;

public final class StyleableRes {
    /**
     * An INDEX field without an initializer holds Java's default of 0, so it selects the first
     * element of its array.
     */
    public static int ATTRS_0101014F_INDEX_0;
    public static int ATTRS_7F0400AD_INDEX_0;
    /**
     * Each INDEX value lies inside the array with the same prefix. For example, ATTRS_0101014F has
     * two elements, so indexes 0 and 1 cover all of it.
     */
    public static int ATTRS_0101014F_INDEX_1 = 1;
    public static int ATTRS_7F0400AD_INDEX_1 = 1;
    /**
     * Indexes need not be contiguous: ATTRS_7F0400AD has eight elements, and the fields here name
     * only positions 0, 1, 4, 6 and 7.
     */
    public static int ATTRS_7F0400AD_INDEX_4 = 4;
    public static int ATTRS_7F0402A2_INDEX_0;
    public static int ATTRS_7F0400AD_INDEX_6 = 6;
    public static int ATTRS_7F0400AD_INDEX_7 = 7;
    public static int ATTRS_7F04078C_INDEX_0;
    public static int ATTRS_7F04078C_INDEX_1 = 1;
    public static int ATTRS_7F04078C_INDEX_2 = 2;
    public static int ATTRS_7F04050B_INDEX_0;
    public static int ATTRS_7F04050B_INDEX_1 = 1;
    public static int ATTRS_7F04050B_INDEX_2 = 2;
    public static int ATTRS_7F04050B_INDEX_3 = 3;
    public static int ATTRS_7F0404A2_INDEX_0;
    public static int ATTRS_7F0404A2_INDEX_1 = 1;
    public static int ATTRS_7F0404A2_INDEX_2 = 2;
    public static int ATTRS_7F0404A2_INDEX_3 = 3;
    public static int ATTRS_7F0404E1_INDEX_0;
    public static int ATTRS_7F0404E1_INDEX_1 = 1;
    public static int ATTRS_7F0404E1_INDEX_2 = 2;
    public static int ATTRS_7F0404E1_INDEX_3 = 3;
    public static int ATTRS_7F04031F_INDEX_0;
    public static int ATTRS_7F04031F_INDEX_1 = 1;
    public static int ATTRS_7F040042_INDEX_0;
    /**
     * Fields for different arrays are interleaved in this block, so group them by prefix, not by
     * their order in the file. ATTRS_7F040042 has eleven elements, and its INDEX_0 through
     * INDEX_10 name every one of them.
     */
    public static int ATTRS_7F040119_INDEX_0;
    public static int ATTRS_7F040042_INDEX_1 = 1;
    public static int ATTRS_7F040119_INDEX_1 = 1;
    public static int ATTRS_7F040042_INDEX_2 = 2;
    public static int ATTRS_7F040119_INDEX_2 = 2;
    public static int ATTRS_7F040042_INDEX_3 = 3;
    public static int ATTRS_7F040042_INDEX_4 = 4;
    public static int ATTRS_7F04031A_INDEX_0;
    public static int ATTRS_7F040042_INDEX_5 = 5;
    public static int ATTRS_7F04031A_INDEX_1 = 1;
    public static int ATTRS_7F040042_INDEX_6 = 6;
    public static int ATTRS_7F04031A_INDEX_2 = 2;
    public static int ATTRS_7F040042_INDEX_7 = 7;
    public static int ATTRS_7F04031A_INDEX_3 = 3;
    public static int ATTRS_7F040042_INDEX_8 = 8;
    public static int ATTRS_7F04031A_INDEX_4 = 4;
    public static int ATTRS_7F040042_INDEX_9 = 9;
    /**
     * ATTRS_7F04031A has nine elements; positions 5 and 6 have no INDEX field here.
     */
    public static int ATTRS_7F04031A_INDEX_7 = 7;
    public static int ATTRS_7F040042_INDEX_10 = 10;
    public static int ATTRS_7F04031A_INDEX_8 = 8;
    public static int ATTRS_7F04072A_INDEX_0;
    public static int ATTRS_7F04072A_INDEX_1 = 1;
    public static int ATTRS_7F040653_INDEX_0;
    public static int ATTRS_7F04072A_INDEX_2 = 2;
    public static int ATTRS_7F040653_INDEX_1 = 1;
    public static int ATTRS_7F04072A_INDEX_3 = 3;
    public static int ATTRS_7F040653_INDEX_2 = 2;
    public static int ATTRS_7F04072A_INDEX_4 = 4;
    public static int ATTRS_7F04072A_INDEX_5 = 5;
    /**
     * SUBSET indexes address ATTRS_7F04072A_SUBSET, not ATTRS_7F04072A. Position 2 of the
     * four-element subset holds the same value as position 5 of the full array, so the two index
     * families are not interchangeable.
     */
    public static int ATTRS_7F04072A_SUBSET_INDEX_2 = 2;
    public static int ATTRS_7F04072A_INDEX_6 = 6;
    public static int ATTRS_7F04072A_SUBSET_INDEX_3 = 3;
    public static int ATTRS_7F04072A_INDEX_7 = 7;
    /**
     * Every array here lists its values in ascending order. An INDEX field is a position, not a
     * value, so inserting or reordering values changes what each index selects.
     */
    public static int[] ATTRS_7F0403AC = {2130969516, 2130969842};
    public static int[] ATTRS_7F040042 = {2130968642, 2130968652, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968660, 2130968661, 2130968662, 2130968776};
    public static int[] ATTRS_7F04072A = {2130970410, 2130970411, 2130970412, 2130970413, 2130970414, 2130970415, 2130970416, 2130970417, 2130970418};
    public static int[] ATTRS_7F040202 = {2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095};
    public static int[] ATTRS_7F040212 = {2130969106, 2130969107};
    public static int[] ATTRS_7F04031C = {2130969372, 2130970328};
    public static int[] ATTRS_0101019D = {16843165, 16843166};
    public static int[] ATTRS_7F0400AD = {2130968749, 2130968750, 2130969518, 2130969519, 2130969520, 2130969844, 2130969845, 2130970293};
    /**
     * Some arrays repeat values from others; this array's single value also sits at position 7 of
     * ATTRS_7F04072A and position 3 of its subset.
     */
    public static int[] ATTRS_7F040731 = {2130970417};
    public static int[] ATTRS_7F04050B = {2130969867, 2130969868, 2130969869, 2130969870};
    public static int[] ATTRS_7F0403E6 = {2130969574, 2130969575};
    public static int[] ATTRS_7F0403E8 = {2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583};
    public static int[] ATTRS_7F0404A2 = {2130969762, 2130969763, 2130969764, 2130969765};
    public static int[] ATTRS_7F0404E1 = {2130969825, 2130969826, 2130969827, 2130969828};
    public static int[] ATTRS_7F04031F = {2130969375, 2130969376};
    public static int[] ATTRS_7F040119 = {2130968857, 2130968858, 2130968859};
    public static int[] ATTRS_7F04031A = {2130969370, 2130969371, 2130969373, 2130969374, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381};
    public static int[] ATTRS_7F0404C1 = {2130969793, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799};
    public static int[] ATTRS_7F040653 = {2130970195, 2130970196, 2130970197};
    public static int[] ATTRS_7F04072A_SUBSET = {2130970410, 2130970412, 2130970415, 2130970417};
    public static int[] ATTRS_7F0400DB = {2130968795, 2130968797, 2130968798, 2130970343, 2130970344, 2130970345, 2130970346};
    /**
     * ATTRS_7F0404C3 holds two values that also appear, in the same order, in both ATTRS_7F0404C1
     * and ATTRS_7F0404C2.
     */
    public static int[] ATTRS_7F0404C3 = {2130969795, 2130969799};
    public static int[] ATTRS_7F0404C2 = {2130969794, 2130969795, 2130969799};
    public static int[] ATTRS_7F040729 = {2130970409};
    public static int[] ATTRS_0101014F = {16843087, 16843088};
    public static int[] ATTRS_7F0402A2 = {2130969250};
    public static int[] ATTRS_7F04078C = {2130970508, 2130970509, 2130970510};

    /**
     * Assigning an array field copies the reference, not the elements, so CommonBar and
     * R.styleable.CommonBar are one array, and a write through either shows in both. Each alias is
     * read once at class initialization, so reassigning one field later does not change the
     * others.
     */
    public static int[] CommonBar = R.styleable.CommonBar;
    /**
     * Each index constant pairs with the array declared just above it. CommonBar_title, for
     * example, is a position in CommonBar and only makes sense on a TypedArray obtained with that
     * array.
     */
    public static int CommonBar_barBackground = R.styleable.CommonBar_barBackground;
    public static int CommonBar_leftIcon = R.styleable.CommonBar_leftIcon;
    public static int CommonBar_rightIcon = R.styleable.CommonBar_rightIcon;
    public static int CommonBar_rightIcon2 = R.styleable.CommonBar_rightIcon2;
    public static int CommonBar_showDivider = R.styleable.CommonBar_showDivider;
    public static int CommonBar_showLeftIcon = R.styleable.CommonBar_showLeftIcon;
    public static int CommonBar_subtitle = R.styleable.CommonBar_subtitle;
    public static int CommonBar_title = R.styleable.CommonBar_title;
    public static int[] DravadexSeekbar = R.styleable.DravadexSeekbar;
    public static int DravadexSeekbar_color = R.styleable.DravadexSeekbar_color;
    public static int DravadexSeekbar_enabled = R.styleable.DravadexSeekbar_enabled;
    public static int DravadexSeekbar_mode = R.styleable.DravadexSeekbar_mode;
    public static int DravadexSeekbar_thumb = R.styleable.DravadexSeekbar_thumb;
    public static int[] HomeMenuItem = R.styleable.HomeMenuItem;
    public static int HomeMenuItem_leftIcon = R.styleable.HomeMenuItem_leftIcon;
    public static int HomeMenuItem_rightIcon = R.styleable.HomeMenuItem_rightIcon;
    public static int HomeMenuItem_title = R.styleable.HomeMenuItem_title;
    public static int HomeMenuItem_titleColor = R.styleable.HomeMenuItem_titleColor;
    public static int HomeMenuItem_titleSize = R.styleable.HomeMenuItem_titleSize;
    public static int[] PasskeyItem = R.styleable.PasskeyItem;
    public static int PasskeyItem_leftIcon = R.styleable.PasskeyItem_leftIcon;
    public static int PasskeyItem_showTrailing = R.styleable.PasskeyItem_showTrailing;
    public static int PasskeyItem_subtitle = R.styleable.PasskeyItem_subtitle;
    public static int PasskeyItem_title = R.styleable.PasskeyItem_title;
    public static int[] SettingChooseView = R.styleable.SettingChooseView;
    public static int SettingChooseView_body = R.styleable.SettingChooseView_body;
    public static int SettingChooseView_icon = R.styleable.SettingChooseView_icon;
    public static int SettingChooseView_title = R.styleable.SettingChooseView_title;
    public static int[] SettingItemView = R.styleable.SettingItemView;
    public static int SettingItemView_rightShow = R.styleable.SettingItemView_rightShow;
    public static int SettingItemView_settingShow = R.styleable.SettingItemView_settingShow;
    public static int SettingItemView_showText = R.styleable.SettingItemView_showText;
    public static int SettingItemView_title = R.styleable.SettingItemView_title;
    public static int SettingItemView_titleColor = R.styleable.SettingItemView_titleColor;
    public static int SettingItemView_valueColor = R.styleable.SettingItemView_valueColor;
    public static int SettingItemView_valueText = R.styleable.SettingItemView_valueText;
    public static int[] SettingSwitchView = R.styleable.SettingSwitchView;
    public static int SettingSwitchView_checked = R.styleable.SettingSwitchView_checked;
    public static int SettingSwitchView_subTitle = R.styleable.SettingSwitchView_subTitle;
    public static int SettingSwitchView_title = R.styleable.SettingSwitchView_title;
    public static int[] TradeInputEditView = R.styleable.TradeInputEditView;
    /**
     * The last alias pair follows the same rule: TradeInputEditView_hideStepButtons is a position
     * within TradeInputEditView and is read from a TypedArray obtained with that array.
     */
    public static int TradeInputEditView_hideStepButtons = R.styleable.TradeInputEditView_hideStepButtons;
}
