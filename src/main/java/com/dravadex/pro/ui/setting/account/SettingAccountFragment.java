/*
 * Builds the account and security tab of the settings screen. It inflates the layout, binds the
 * views and fills them from the cached user state, then fetches the withdrawal configuration and
 * device count asynchronously and redraws those rows when the replies arrive. Most handlers that
 * change security settings first check userInfo.totp; when it is not 1 they show one reusable
 * dialog that leads to Google Authenticator setup instead of opening their target screen. The
 * security level panel, the address whitelist switches and the leverage switch are redrawn from
 * the shared userInfo and switchFlagMap fields, which callers refresh through the public update
 * methods. userInfo must be set before any click handler that reads it runs.
 */
package com.dravadex.pro.ui.setting.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import theme.ThemeColor;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.settings.SettingTabFragment;
import app.ui.ImageLoader;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

import alert.UserManagerProvider;

import bean.ProfileUpdateEvent;

import com.dravadex.pro.bean.setting.DeviceListEntity;
import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.bean.setting.WhiteListEntity;
import com.dravadex.pro.bean.setting.WithdrawalSetEntity;
import com.dravadex.pro.manager.AccountManager;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.setting.BaseSettingTab;
import com.dravadex.pro.ui.setting.passkey.PasskeyList;
import com.dravadex.pro.view.setting.SettingItemView;
import com.dravadex.pro.view.setting.SettingSwitchView;

import dialog.ActionDialog;

import java.util.HashMap;
import java.util.List;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import compat.ColorUtil;

import ui2.DravadexSnackbar;

import media.MediaPicker;

public class SettingAccountFragment extends BaseSettingTab implements View.OnClickListener, SettingTabFragment.UserStateListener {

    public TextView nicknameText;
    /**
     * Fixed tag string for this tab; nothing in this class reads it.
     */
    public String tabTag = "TAB_ACCOUNT";
    public TextView uidText;
    public TextView emailText;
    public TextView emailPlainText;
    public TextView changeNameText;
    public ImageView avatarView;
    /**
     * Cached user state that most handlers read. onStateChanged, loadUserInfo, updateAvatar and
     * onUserInfoUpdated replace it. Until one of them has set a non-null value, any handler that
     * reads totp or avatar throws NullPointerException.
     */
    public UserStateInfo userInfo;
    public TextView levelTagText;
    public LinearLayout kycLayout;
    public SettingItemView emailItem;
    public SettingItemView passwordItem;
    public SettingItemView tipItem;
    public SettingItemView googleAuthItem;
    public SettingItemView antiCodeItem;
    /**
     * Kept only so it can be handed to the avatar dialog when that dialog is first created.
     */
    public MediaPicker mediaPicker;
    public LinearLayout sectionLayout;
    public SettingItemView manageAddressItem;
    public SettingItemView addressBookItem;
    public SettingItemView deviceItem;
    public SettingItemView securityActivitiesItem;
    public SettingItemView passkeyItem;
    public  SettingItemView deactivateItem;
    public TextView lastLoginsText;
    public TextView addressBookText;
    public TextView newAddressText;
    public ImageView addressBookToggle;
    public ImageView newAddressToggle;
    public LinearLayout kycButtonLayout;
    public ImageView levelBadge;
    public ImageView levelBadgeMiddle;
    public ImageView levelBadgeRight;
    public TextView statusText;
    public TextView statusHint;
    public LinearLayout levelLayout;
    public TextView kycHintText;
    public TextView lastLoginText;
    public Context context;
    public TextView levelText;
    /**
     * Avatar choices from the server. It stays null until the first successful fetch, and a null
     * value makes the next avatar tap fetch again.
     */
    public List<String> avatarList;
    public SettingItemView withdrawalLimitItem;
    /**
     * Formatted daily and monthly limits from the last withdrawal config reply, with negative
     * amounts shown as ∞. setWithdrawalLimit does not update these two fields.
     */
    public String dailyLimit = "";
    public String monthlyLimit = "";
    public View dividerView;
    /**
     * Created lazily by showSecurityDialog and then reused for every later totp gate.
     */
    public  ActionDialog alertDialog;
    /**
     * Created on the first avatar tap that has a non-empty list. It keeps that first list for its
     * whole life.
     */
    public CurrencySelectDialog avatarDialog;
    public ImageView securityCheckIcon;
    public NestedScrollView scrollView;
    public SettingItemView securityItem;
    public SettingSwitchView leverageSwitch;

    /**
     * The mediaPicker is stored and later handed to the avatar dialog.
     */
    public SettingAccountFragment(Context context, MediaPicker mediaPicker) {
        super(context);
        // The layout must be inflated into this view before initViews, because every findViewById
        // there looks up children added by this call.
        inflate(context, ResourceIdsB.fragment_setting_account, this);

        this.mediaPicker=mediaPicker;
        // context must be set before initViews, which reads the field for the tip text and the
        // passkey listener.
        this.context=getContext();
        initViews();
        // Runs after initViews. The refreshLeverageSwitch call inside initViews therefore returns
        // without touching the switch if switchFlagMap is still null at that point.
        loadSwitchFlags();
    }

    private void onLeverageSwitchClick() {
        // Passes the same key that refreshLeverageSwitch reads, so the switch and the stored flag
        // refer to one setting.
        toggleSwitch("maxLeverageLimit");
    }


    /**
     * Looks up every child view and attaches the listeners that do not depend on user data.
     * Listeners that need userInfo or withdrawal flags are bound later, in loadUserInfo and
     * setWhiteListView.
     */
    private void initViews() {
        scrollView = findViewById(ResourceIds.scroll_view);

        avatarView = findViewById(ResourceIds.iv_avatar);
        avatarView.setOnClickListener(this);

        nicknameText = findViewById(ResourceIds.tv_nickname);
        uidText = findViewById(ResourceIds.tv_uid);
        emailText = findViewById(ResourceIds.tv_email);
        emailPlainText = findViewById(ResourceIds.tv_email_value);
        changeNameText = findViewById(ResourceIds.tv_change_name);
        changeNameText.setOnClickListener(this);
        levelTagText = findViewById(ResourceIds.tv_level_tag);
        levelText = findViewById(ResourceIds.tv_level);
        kycLayout = findViewById(ResourceIds.ll_kyc);
        kycButtonLayout = findViewById(ResourceIds.ll_kyc_button);
        lastLoginText = findViewById(ResourceIds.tv_last_login);


        emailItem = findViewById(ResourceIds.item_email);
        securityItem = findViewById(ResourceIds.item_security);
        passwordItem = findViewById(ResourceIds.item_password);
        tipItem = findViewById(ResourceIds.item_tip);
        googleAuthItem = findViewById(ResourceIds.item_google_auth);
        passkeyItem = findViewById(ResourceIds.item_passkey);
        // The title is HTML so that the trailing note can be drawn in its own font colour.
        passkeyItem.setTitle(Html.fromHtml("Passkeys<font color='#9A6700'> *Recomended </font>"));

        antiCodeItem = findViewById(ResourceIds.item_anti_code);


        sectionLayout = findViewById(ResourceIds.ll_section);
        manageAddressItem = findViewById(ResourceIds.item_manage_address);
        addressBookItem = findViewById(ResourceIds.item_address_book);
        deviceItem = findViewById(ResourceIds.item_device);
        securityActivitiesItem = findViewById(ResourceIds.item_security_activities);
        deactivateItem = findViewById(ResourceIds.item_deactivate);


        lastLoginsText = findViewById(ResourceIds.tv_last_logins);




        addressBookText = findViewById(ResourceIds.tv_address_book);
        newAddressText = findViewById(ResourceIds.tv_new_address);
        addressBookToggle = findViewById(ResourceIds.iv_address_book_toggle);
        newAddressToggle = findViewById(ResourceIds.iv_new_address_toggle);
        withdrawalLimitItem = findViewById(ResourceIds.item_withdrawal_limit);
        dividerView = findViewById(ResourceIds.divider);
        withdrawalLimitItem.setOnClickListener(this);
        levelBadge = findViewById(ResourceIds.iv_level_badge);
        levelBadgeMiddle = findViewById(ResourceIds.iv_level_badge_middle);
        levelBadgeRight = findViewById(ResourceIds.iv_level_badge_right);
        kycHintText = findViewById(ResourceIds.tv_kyc_hint);
        statusText = findViewById(ResourceIds.tv_status);
        statusHint = findViewById(ResourceIds.tv_status_hint);
        levelLayout = findViewById(ResourceIds.ll_level);
        securityCheckIcon = findViewById(ResourceIds.iv_security_check);
        leverageSwitch = findViewById(ResourceIds.switch_leverage);
        leverageSwitch.setSwitchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeverageSwitchClick();
            }
        });
        refreshLeverageSwitch();


        lastLoginsText.setOnClickListener(this);
        deactivateItem.setOnClickListener(this);
        deviceItem.setOnClickListener(this);
        manageAddressItem.setOnClickListener(this);
        addressBookItem.setOnClickListener(this);
        securityActivitiesItem.setOnClickListener(this);
        // Joins two string resources into HTML so that only the second part gets the highlight
        // colour.
        String text = getContext().getString(ResourceIds2.address_book_hint) + "<font color='#39B75E'> " +
                getContext().getString(ResourceIds2.address_book_hint_highlight) + " </font>";
        addressBookItem.setShowText(Html.fromHtml(text));
        tipItem.setValueText(false, context.getString(ResourceIds2.tip_text));
        emailItem.setOnClickListener(this);
        // Password and passkey rows get their own listeners, so their ids never reach the shared
        // onClick dispatcher.
        passwordItem.setOnClickListener(v -> onPasswordClick(v));
        passkeyItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PasskeyList.launch(context);
            }
        });
    }

    private void onPasswordClick(View view) {
        ChangePasswordActivity.start(context);
    }

    @Override
    public void onStateChanged(UserStateInfo info) {
        userInfo = info;
        if (info == null) {
            return;
        }
        // The last login time is shown as a date only, in year-month-day order.
        lastLoginText.setText(DateUtils.formatDate(userInfo.lastLoginTime, "yyyy-MM-dd"));
        loadAvatar();
        nicknameText.setText(userInfo.nickName);
        uidText.setText("UID: " + userInfo.userId);
        emailText.setText("Email: " + userInfo.email);
        emailPlainText.setText(userInfo.email);
    }

    public void scrollToTop() {
        // Despite the name, this scrolls to the leverage switch. The switch's top is read inside
        // the runnable 500 ms after the call, not at call time.
        leverageSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                int top = leverageSwitch.getTop();
                scrollView.smoothScrollTo(0, top);
            }
        }, 500);
    }

    @Override
    public void refreshView(UserSwitchEntity flagMap) {
        refreshLeverageSwitch();

        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_500X_ENABLE", 0));

    }

    public final void refreshLeverageSwitch() {
        // With no flag map loaded yet, the switch keeps its current state.
        if (switchFlagMap == null) {
            return;
        }
        // The switch shows the opposite of the limit flag. For example, maxLeverageLimit true
        // gives setSwitch(false). A missing key or a null value counts as not limited, so the
        // switch is shown on.
        boolean limited = Boolean.TRUE.equals(switchFlagMap.get("maxLeverageLimit"));
        leverageSwitch.setSwitch(!limited);
    }

    /**
     * Sets the security level from two fields. If totp != 1 it is Level 1 (Low). If totp == 1 and
     * antiCode is empty it is Level 2 (Moderate). If totp == 1 and antiCode is set it is Level 3
     * (High). userInfo must be non-null before this runs.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void updateKycLevel() {
        // Computed once and used both for the level choice and, at the end, to show the
        // anti-phishing row only while no code is set.
        boolean antiCodeMissing = TextUtils.isEmpty(userInfo.antiCode);

        // isIdentify stays true when kycInfo is null. It becomes false only when a kycInfo exists
        // and its formatted status is not 1.
        boolean isIdentify = true;
        if (userInfo.kycInfo != null && userInfo.kycInfo.getFormatKycStatus() != 1) {
            isIdentify = false;
        }
        if (userInfo.totp != 1) {
            //google未验证
            kycButtonLayout.setVisibility(View.GONE);
            statusText.setText(getContext().getText(ResourceIds2.security_status_low));
            levelText.setText(" Level 1");
            levelTagText.setText("(Low)");
            // At Level 1 the panel tap opens Google Authenticator setup. At Level 2 the panel
            // opens anti-phishing setup and the button opens KYC.
            kycLayout.setOnClickListener(v -> onGoogleAuthSetupClick(v));
            kycHintText.setText(ResourceIds2.security_hint_low);
        } else {
            if (antiCodeMissing) {
                kycButtonLayout.setVisibility(View.GONE);
                levelText.setText(" Level 2");
                levelTagText.setText("(Moderate)");
                kycHintText.setText(ResourceIds2.security_hint_moderate);
                levelBadge.setImageResource(ResourceIdsA.ic_level_moderate);
                levelLayout.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.bg_level_moderate));
                kycLayout.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.bg_level_moderate));
                kycButtonLayout.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.bg_level_moderate));
                levelBadgeMiddle.setImageResource(ResourceIdsA.ic_level_moderate);
                levelBadgeRight.setImageResource(ResourceIdsA.ic_level_moderate);
                levelTagText.setTextColor(ColorUtil.getColor(context, ColorRes.level_moderate));
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.level_moderate));
                statusHint.setTextColor(ColorUtil.getColor(context, ColorRes.level_moderate));
                if (!antiCodeMissing) {
                    kycLayout.setVisibility(View.GONE);
                }
                if (!isIdentify) {
                    kycButtonLayout.setVisibility(View.GONE);
                }
                kycLayout.setOnClickListener(v -> openAntiPhishing(v));
                kycButtonLayout.setOnClickListener(v -> openKyc(v));
            } else {
                levelText.setText(" Level 3");
                levelTagText.setText("(High)");
                kycHintText.setVisibility(View.GONE);
                kycButtonLayout.setVisibility(View.GONE);
                levelLayout.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.bg_level_high));
                kycLayout.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.bg_level_high));
                levelBadge.setImageResource(ResourceIdsA.ic_level_high);
                levelBadgeMiddle.setVisibility(View.GONE);
                statusText.setText(getContext().getText(ResourceIds2.security_status_high));
                statusText.setTextColor(ColorUtil.getColor(context, ThemeColor.level_high));
                levelTagText.setTextColor(ColorUtil.getColor(context, ThemeColor.level_high));
            }
        }

        antiCodeItem.settingIsShow(antiCodeMissing);
    }

    public final void onGoogleAuthSetupClick(View v) {
        GoogleAuthSettingActivity.start(context);
    }

    public final void openAntiPhishing(View v) {
        AntiPhisingActivity.start(context);
    }

    public final void openKyc(View v) {
        KycActivity.start(context);
    }

    /**
     * Reloads userInfo from the provider and dereferences it at once, so the provider must return
     * non-null here. It redraws the header and security level, binds the totp-dependent listeners,
     * then starts the two network loads.
     */
    public void loadUserInfo() {
        userInfo = UserManagerProvider.getInstance().getUserStateInfo();
        // The passkey row is shown only when no passkey is bound.
        passkeyItem.settingIsShow(!userInfo.bindPasskey);
        String avatar = userInfo.avatar;
        nicknameText.setText(userInfo.nickName);
        uidText.setText("UID: " + userInfo.userId);
        emailText.setText("Email: " + userInfo.email);
        emailPlainText.setText(userInfo.email);

        updateKycLevel();
        antiCodeItem.setOnClickListener(v -> onAntiCodeClick(v));

        // The Google Authenticator row and its arrow are shown only while totp is not 1. The
        // security check icon uses the opposite rule and is visible only when totp is 1.
        googleAuthItem.settingIsShow(userInfo.totp != 1);
        googleAuthItem.setRightIsShow(userInfo.totp != 1);
        securityCheckIcon.setVisibility(userInfo.totp != 1 ? GONE : VISIBLE);
        googleAuthItem.setOnClickListener(v -> onGoogleAuthClick(v));
        securityCheckIcon.setOnClickListener(v -> onSecurityCheckClick(v));
        //设置大提现
        loadWithdrawalSet();
        //加载设备
        getDeviceList();
    }

    public final void onAntiCodeClick(View v) {
        checkAntiCodeAccess(userInfo);
    }

    /**
     * Builds the dialog on the first call only. Later calls reshow the same instance, whose
     * confirm button always opens Google Authenticator setup.
     */
    public final void showSecurityDialog() {
        if (alertDialog == null) {
            alertDialog = new ActionDialog.ActionDialogBuilder(getContext())
                    .title(getContext().getString(ResourceIds2.security_dialog_title))
                    .content(getContext().getString(ResourceIds2.security_dialog_content))
                    .contentColor(ColorUtil.getColor(context, ColorRes.text_secondary))
                    .confirmColor(ColorUtil.getColor(context, ColorRes.dialog_confirm))
                    .confirmText(getContext().getString(ResourceIds2.security_dialog_confirm))
                    .confirmListener(dialog -> onDialogConfirm(dialog))
                    .build();
            // getWindow is called right after build, so it must not return null for a freshly
            // built ActionDialog.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
        }
        alertDialog.show();
    }

    /**
     * The anti-phishing screen opens only when totp is 1; otherwise the gate dialog is shown
     * instead.
     */
    public final void checkAntiCodeAccess(UserStateInfo info) {
        if (info.totp != 1) {
            showSecurityDialog();
            return;
        }
        AntiPhisingActivity.start(context);
    }

    public final void onGoogleAuthClick(View v) {
        // When Google Authenticator is already bound (totp 1), a tap does nothing. The row is also
        // hidden in that case by loadUserInfo.
        if (userInfo.totp != 1) {
            GoogleAuthSettingActivity.start(context);
        }
    }

    public final void onDialogConfirm(ActionDialog dialog) {
        GoogleAuthSettingActivity.start(context);
    }

    public final void onSecurityCheckClick(View v) {
        SecurityCheckActivity.start(context, 7, 3, false);
    }

    /**
     * Uses the flags captured when setWhiteListView or updateAddressFlags last set this listener.
     */
    public final void onAddressBookToggle(WithdrawalSetEntity.SwitchFlagMap switchFlagMap,View view) {

        if (userInfo.totp != 1) {
            showSecurityDialog();
            return;
        }
        // Passes the current state, and launchWhitelistCheck turns it into a request for the
        // opposite state.
        boolean enable = switchFlagMap.isAddressBook();
        launchWhitelistCheck(enable);

    }

    /**
     * Same gate and flag handling as onAddressBookToggle, but for the new-address lock. The click
     * is tracked only when the security check is actually launched.
     */
    private void onNewAddressToggle(WithdrawalSetEntity.SwitchFlagMap switchFlagMap,View view) {
        if (userInfo.totp != 1) {
            showSecurityDialog();
            return;
        }

        boolean enable = switchFlagMap.isNewAddress();
        launchAddressLockCheck(enable);
        PointReporter.getInstance().trackButtonClick("setting_account_address_lock", "setting");
    }

    private void loadAvatar() {
        // The stored avatar value is passed through DomainConfig.resolveImageUrl before loading,
        // so it may be a path rather than a full URL.
        ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);
    }

    /**
     * The first tap fetches the avatar list and opens the dialog when it arrives. Later taps reuse
     * the cached list. The tap is tracked in both cases.
     */
    private void onAvatarClick() {
        if (avatarList == null) {
            getAvatars();
        } else {
            showAvatarDialog();
        }
        PointReporter.getInstance().trackButtonClick("setting_account_avatars", "setting");
    }

    private void getAvatars() {
        UserProfileManager.getInstance().getAvatars(new RequestCallback<List<String>>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(List<String> strings) {
                avatarList = strings;
                showAvatarDialog();
            }
        });
    }

    private void getDeviceList() {
        // Sends an empty parameter map. Only the total count from the reply is used, formatted
        // into the device row's text.
        AccountManager.getInstance().getDeviceList(new HashMap<>(), new RequestCallback<DeviceListEntity>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(DeviceListEntity deviceListEntity) {
                deviceItem.setShowText(StringUtils.formatResource(ResourceIds2.device_count_format,deviceListEntity.total));
            }
        });
    }

    private void showAvatarDialog() {
        // A null or empty list gives no dialog at all.
        if (avatarList == null || avatarList.isEmpty()) {
            return;
        }
        if (avatarDialog == null) {
            // The dialog keeps the list it was built with, so a later fetch does not change its
            // choices.
            avatarDialog = new CurrencySelectDialog(getContext(), avatarList, new CurrencySelectDialog.OnCurrencySelectedListener() {
                @Override
                public void onSelected(String avatarUrl) {
                    updateAvatar(avatarUrl);
                }
            },mediaPicker);
        }
        // Marks the current avatar as selected each time the dialog opens, because the user may
        // have changed it since the last time.
        avatarDialog.updateSelected(userInfo.avatar);
        avatarDialog.show();
    }

    private void updateAvatar(String avatarUrl) {
        // Sends only the avatar field. On success, userInfo is re-read from the provider, not
        // taken from the returned TUserInfo, before the avatar is redrawn and the profile event is
        // posted.
        UserManagerProvider.getInstance().updateProfileField("avatar", avatarUrl, new RequestCallback<TUserInfo>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(TUserInfo tUserInfo) {
                userInfo = UserManagerProvider.getInstance().getUserStateInfo();
                loadAvatar();
                EventBus.getDefault().post(new ProfileUpdateEvent(true, false));
            }
        });
    }

    /**
     * The last argument is the opposite of the current state. For example, an enabled address book
     * gives start(…, 5, 3, false), and a disabled one gives true.
     */
    private void launchWhitelistCheck(boolean isCurrentlyEnabled) {
        if (isCurrentlyEnabled) {
            SecurityCheckActivity.start(getContext(), 5, 3, false);
        } else {
            SecurityCheckActivity.start(getContext(), 5, 3, true);
        }
    }

    /**
     * Same mapping as launchWhitelistCheck, using first argument 6 for the new-address lock.
     */
    private void launchAddressLockCheck(boolean isCurrentlyEnabled) {
        if (isCurrentlyEnabled) {
            SecurityCheckActivity.start(getContext(), 6, 3, false);
        } else {
            SecurityCheckActivity.start(getContext(), 6, 3, true);
        }
    }

    private void loadWithdrawalSet() {
        UserSettingManager.getInstance().getWithdrawalConfig(new RequestCallback<WithdrawalSetEntity>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(WithdrawalSetEntity withdrawalSetEntity) {
                // A negative amount is shown as ∞. For example, a daily amount of -1 with a
                // monthly amount of 50000 gives "∞" and "50000" in the limit text.
                dailyLimit = withdrawalSetEntity.getDailyWithdrawAmount() < 0 ? "∞" : String.valueOf(withdrawalSetEntity.getDailyWithdrawAmount());
                monthlyLimit = withdrawalSetEntity.getMonthlyWithdrawAmount() < 0 ? "∞" : String.valueOf(withdrawalSetEntity.getMonthlyWithdrawAmount());
                String text = StringUtils.formatResource(ResourceIds2.withdrawal_limit_format, dailyLimit, monthlyLimit);
                withdrawalLimitItem.setShowText(text);
                // Also redraws the whitelist switches and rebinds their listeners to this reply's
                // flags.
                setWhiteListView(withdrawalSetEntity);
            }
        });
    }

    public void refreshKycLevel() {
        // Needs userInfo to be set, as updateKycLevel reads it directly.
        updateKycLevel();
    }

    /**
     * Draws both switches from the flags. The new-address switch is enabled, and its label drawn
     * in the secondary colour, only while the address book whitelist is on; when it is off, both
     * labels are drawn in the disabled colour.
     */
    private void setWhiteListView(WithdrawalSetEntity withdrawalSetEntity) {
        WithdrawalSetEntity.SwitchFlagMap switchFlagMap=withdrawalSetEntity.getSwitchFlagMap();
        if(switchFlagMap.isAddressBook()){
            addressBookText.setTextColor(ColorUtil.getColor(context, ColorRes.text_primary));
            newAddressText.setTextColor(ColorUtil.getColor(context, ColorRes.text_secondary));
            newAddressToggle.setEnabled(true);
        }else{
            addressBookText.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
            newAddressText.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
            newAddressToggle.setEnabled(false);
        }
        addressBookToggle.setImageResource(switchFlagMap.isAddressBook() ? ResourceIdsA.ic_switch_on : ResourceIdsA.ic_switch_off);
        newAddressToggle.setImageResource(switchFlagMap.isNewAddress() ? ResourceIdsA.ic_switch_on : ResourceIdsA.ic_switch_off);
        // The listeners capture this switchFlagMap. Taps keep using these flags until the next
        // config reply or a call to updateAddressFlags rebinds them.
        addressBookToggle.setOnClickListener(v -> onAddressBookToggle(switchFlagMap,v));
        newAddressToggle.setOnClickListener(v -> onNewAddressToggle(switchFlagMap,v));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.iv_avatar) {
            onAvatarClick();
        } else if (id == ResourceIds.tv_change_name) {
            onChangeNameClick();
        } else if (id==ResourceIds.tv_last_logins){
            onLastLoginsClick();
        }
        else if (id==ResourceIds.item_withdrawal_limit){
           onChangeLimitClick();
        }
        else if(id==ResourceIds.item_address_book){
            onAddressBookClick();
        }
        else if(id==ResourceIds.item_security_activities){
            onSecurityActivitiesClick();
        }
        else if(id==ResourceIds.item_device){
            onDevicesClick();
        }
        else if(id==ResourceIds.item_deactivate){
            onDeactivateClick();
        }
        else if(id==ResourceIds.item_manage_address){
            onManageAddressClick();
        }

        else if (id == ResourceIds.item_email) {
            // The email click is tracked before the totp gate, so it is counted even when the gate
            // dialog is shown instead.
            PointReporter.getInstance().trackButtonClick("setting_account_email", "setting");
            onEmailClick();
        }
    }


    private void onEmailClick() {
        if (userInfo.totp != 1) {
            showSecurityDialog();
            return;
        }
        ChangeEmailActivity.start(context);
    }


    /**
     * The click is tracked whether the gate dialog or the address screen opens. onChangeLimitClick
     * follows the same pattern.
     */
    private void onManageAddressClick() {
        if(userInfo.totp!=1){
            showSecurityDialog();
        }else{
            WithdrawalAddressActivity.start(context);
        }
        PointReporter.getInstance().trackButtonClick("setting_account_manage_address", "setting");
    }

    private void onDevicesClick() {
        DeviceActivity.start(context);
        PointReporter.getInstance().trackButtonClick("setting_account_device", "setting");
    }

    private void onDeactivateClick() {
        DeactivateActivity.start(context);
        PointReporter.getInstance().trackButtonClick("setting_account_delete_account", "setting");
    }


    private void onLastLoginsClick() {
        // Last logins and security activities open the same screen, with "LOGIN" or "SECURITY"
        // choosing what it lists.
        ActivitiesActivity.launch(context, "LOGIN");
        PointReporter.getInstance().trackButtonClick("setting_account_last_logins", "setting");
    }


    private void onSecurityActivitiesClick() {
        ActivitiesActivity.launch(context, "SECURITY");
        PointReporter.getInstance().trackButtonClick("setting_account_activities", "setting");
    }

    private void onAddressBookClick() {
        AddAddressActivity.start(context);
        PointReporter.getInstance().trackButtonClick("setting_account_via_address_book", "setting");
    }


    private void onChangeLimitClick() {

        if (userInfo.totp != 1) {
            showSecurityDialog();
        } else {
            ChangeLimitActivity.start(context);
        }
        PointReporter.getInstance().trackButtonClick("setting_account_changeLimit", "setting");
    }

    private void onChangeNameClick() {
        ChangeNameActivity.start(context);
        PointReporter.getInstance().trackButtonClick("setting_account_change_name", "setting");
    }

    @Subscribe
    public void onMessageEvent(ProfileUpdateEvent event) {
        boolean isAvatarUpdate = event.isAvatarChanged();
        boolean isNicknameUpdate = event.isNicknameChanged();
        if (isAvatarUpdate) {
            loadAvatar();
        }
        if (isNicknameUpdate) {
            nicknameText.setText(userInfo.nickName);
        }
    }

    /**
     * Unlike onMessageEvent, this re-reads userInfo from the provider first, so both flags redraw
     * from the latest state.
     */
    public void onUserInfoUpdated(boolean isAvatar, boolean isNickname) {
        this.userInfo = UserManagerProvider.getInstance().getUserStateInfo();
        if (isAvatar) {
            loadAvatar();
        }
        if (isNickname) {
            nicknameText.setText(userInfo.nickName);
        }
    }

    /**
     * Redraws the switches and rebinds their click listeners to these flags, so the next tap
     * asks for the opposite of the new state.
     */
    public void updateAddressFlags(WhiteListEntity whiteListEntity) {
        // The enable and colour rules are the same as in setWhiteListView, so both paths leave the
        // switches looking alike for equal flags.
        addressBookToggle.setImageResource(whiteListEntity.isAddressBook() ? ResourceIdsA.ic_switch_on : ResourceIdsA.ic_switch_off);
        newAddressToggle.setImageResource(whiteListEntity.isNewAddress() ? ResourceIdsA.ic_switch_on : ResourceIdsA.ic_switch_off);
        if (whiteListEntity.isAddressBook()) {
            addressBookText.setTextColor(ColorUtil.getColor(context, ColorRes.text_primary));
            newAddressText.setTextColor(ColorUtil.getColor(context, ColorRes.text_secondary));
            newAddressToggle.setEnabled(true);
        } else {
            addressBookText.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
            newAddressText.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
            newAddressToggle.setEnabled(false);
        }
        // SwitchFlagMap has the same three fields and no setters, so it is read from this entity's JSON.
        WithdrawalSetEntity.SwitchFlagMap switchFlagMap = JsonUtils.fromJson(JsonUtils.toJson(whiteListEntity), WithdrawalSetEntity.SwitchFlagMap.class);
        addressBookToggle.setOnClickListener(v -> onAddressBookToggle(switchFlagMap,v));
        newAddressToggle.setOnClickListener(v -> onNewAddressToggle(switchFlagMap,v));
    }

    /**
     * Shows the given strings as they are, with no ∞ mapping, and leaves the dailyLimit and
     * monthlyLimit fields unchanged.
     */
    public void setWithdrawalLimit(String dailyLimit, String monthlyLimit) {
        String text = StringUtils.formatResource(ResourceIds2.withdrawal_limit_format, dailyLimit, monthlyLimit);
        withdrawalLimitItem.setShowText(text);
    }

    public void setHasPasskey(Boolean hasPasskey) {
        // The ! unboxes hasPasskey, so a null value throws NullPointerException. The row is shown
        // only when no passkey exists, matching loadUserInfo.
        passkeyItem.settingIsShow(!hasPasskey);
    }

}
