/*
 * Builds the settings tab: it binds the layout's views and wires each push and email switch to
 * toggle a named flag in the inherited switchFlagMap. It redraws every switch and the
 * deposit-to-contract pair from that map. The constructor runs bindViews, then
 * initCurrencyOptions, which fills the currency list and starts the first flag load. Currency and
 * deposit changes go to server-side managers behind a loading indicator: on success the views and
 * local managers take the result, and on error a snackbar shows the message. The orientation icon
 * flips a stored setting and applies it to every tracked activity.
 */
package com.dravadex.pro.ui.setting.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;
import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.setting.BaseSettingTab;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.setting.SettingChooseView;
import com.dravadex.pro.view.setting.SettingItemView;
import com.dravadex.pro.view.setting.SettingSwitchView;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import alert.UserManagerProvider;
import app.util.DateUtils;
import ui.ActivityTracker;
import ui2.DravadexSnackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingSettingFragment extends BaseSettingTab implements View.OnClickListener {
    public SettingItemView helpItem;

    public SettingChooseView currencyChooser; // 设置用户的记账货币
    public SettingChooseView languageChooser; // 设置app的语言
    // 推送通知配置项，包括公告/交易/锦标赛/社交/市场/用户更新等
    public SettingSwitchView notificationAnnouncementsSwitch;
    public SettingSwitchView notificationTradingSwitch;
    public SettingSwitchView notificationTournamentsSwitch;
    public SettingSwitchView notificationSocialSwitch;
    public SettingSwitchView notificationMarketSwitch;
    public SettingSwitchView notificationUserSwitch;

    public SettingSwitchView emailAnnouncementsSwitch;
    public SettingSwitchView emailTradingSwitch;
    public SettingSwitchView emailTournamentsSwitch;
    public SettingSwitchView emailSocialSwitch;
    public SettingSwitchView emailMarketSwitch;
    public SettingSwitchView emailUserSwitch;

    /**
     * These two markers work like a radio pair for the deposit-to-contract choice; after
     * updateSwitches or updateDepositIcons, exactly one of them shows ic_checked.
     */
    public ImageView contractIconOff;
    public ImageView contractIconOn;

    public TextView versionText;
    public TextView updateTimeText;

    /**
     * Tapping these rows sends depositToContract as false or true through onClick.
     */
    public RelativeLayout depositOffLayout;
    public RelativeLayout depositOnLayout;

    /**
     * Created on the first market switch click and reused after that.
     */
    public Braze brazeInstance;

    /**
     * Holds the last non-null entity passed to refreshView; onClick uses its currency to preselect
     * a picker row, so it stays null until refreshView receives one.
     */
    public UserSwitchEntity userSwitchEntity;

    public ImageView orientationIcon;

    /**
     * Order matters: the layout must be inflated before bindViews looks up views, and bindViews
     * must run before initCurrencyOptions, because that method calls updateSwitches on the bound
     * switches.
     */
    public SettingSettingFragment(Context context) {
        super(context);
        inflate(context, LayoutIds.layout_setting_settings, this);
        bindViews();
        initCurrencyOptions();
    }

    /**
     * No findViewById result is null-checked, so every id used here must exist in
     * layout_setting_settings.
     */
    private void bindViews() {
        currencyChooser = findViewById(ResourceIds.setting_currency);
        languageChooser = findViewById(ResourceIds.setting_language);

        notificationAnnouncementsSwitch = findViewById(ResourceIds.switch_notification_announcements);
        notificationTradingSwitch = findViewById(ResourceIds.switch_notification_trading);
        notificationTournamentsSwitch = findViewById(ResourceIds.switch_notification_tournaments);
        notificationSocialSwitch = findViewById(ResourceIds.switch_notification_social);
        notificationMarketSwitch = findViewById(ResourceIds.switch_notification_market);
        notificationUserSwitch = findViewById(ResourceIds.switch_notification_user);

        emailAnnouncementsSwitch = findViewById(ResourceIds.switch_email_announcements);
        emailTradingSwitch = findViewById(ResourceIds.switch_email_trading);
        emailTournamentsSwitch = findViewById(ResourceIds.switch_email_tournaments);
        emailSocialSwitch = findViewById(ResourceIds.switch_email_social);
        emailMarketSwitch = findViewById(ResourceIds.switch_email_market);
        emailUserSwitch = findViewById(ResourceIds.switch_email_user);

        contractIconOff = findViewById(ResourceIds.iv_deposit_off);
        contractIconOn = findViewById(ResourceIds.iv_deposit_on);

        versionText = findViewById(ResourceIds.tv_version);
        updateTimeText = findViewById(ResourceIds.tv_update_time);
        depositOffLayout = findViewById(ResourceIds.layout_deposit_off);
        depositOnLayout = findViewById(ResourceIds.layout_deposit_on);

        // Each switch gets its own handler, and that handler names a flag key which must match the
        // key updateSwitches reads for the same view.
        notificationAnnouncementsSwitch.setSwitchClickListener(this::onNotificationAnnouncementsClick);
        notificationTradingSwitch.setSwitchClickListener(this::onNotificationTradingClick);
        notificationTournamentsSwitch.setSwitchClickListener(this::onNotificationTournamentsClick);
        notificationSocialSwitch.setSwitchClickListener(this::onNotificationSocialClick);
        notificationMarketSwitch.setSwitchClickListener(this::onNotificationMarketClick);
        notificationUserSwitch.setSwitchClickListener(this::onNotificationUserClick);

        emailAnnouncementsSwitch.setSwitchClickListener(this::onEmailAnnouncementsClick);
        emailTradingSwitch.setSwitchClickListener(this::onEmailTradingClick);
        emailTournamentsSwitch.setSwitchClickListener(this::onEmailTournamentsClick);
        emailSocialSwitch.setSwitchClickListener(this::onEmailSocialClick);
        emailMarketSwitch.setSwitchClickListener(this::onEmailMarketClick);
        emailUserSwitch.setSwitchClickListener(this::onEmailUserClick);

        helpItem = findViewById(ResourceIds.item_help);

        depositOffLayout.setOnClickListener(this);
        depositOnLayout.setOnClickListener(this);
        currencyChooser.setOnClickListener(this);
        helpItem.setOnClickListener(this);

        // The version text is filled once, at bind time, and is not refreshed later.
        showVersionInfo();

        orientationIcon = findViewById(ResourceIds.iv_orientation);
        // Shows the stored setting before any click happens.
        updateOrientationIcon();
        orientationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
    }

    /**
     * Reads the stored flag, writes its negation and redraws the icon. The cast assumes this
     * view's context is an Activity. Each tracked activity then gets the new value:
     * SCREEN_ORIENTATION_SENSOR if the flag is now true, SCREEN_ORIENTATION_PORTRAIT if now false.
     * For example, a stored false becomes true and every tracked activity follows the sensor.
     */
    public final void toggleOrientation() {
        boolean status = ConfigManager.getInstance().isKeepFixOrientation();
        ConfigManager.getInstance().setKeepFixOrientation(!status);
        updateOrientationIcon();
        Activity activity = (Activity) getContext();

        // Skips applying the orientation when the host is finishing; the stored flag and the icon
        // have already changed by this point.
        if (activity != null && !activity.isFinishing()) {
            Set<Activity> activities = ActivityTracker.getInstance().getActivities();

            if (null != activities && !activities.isEmpty()) {
                for (Activity act : activities) {
                    act.setRequestedOrientation(!status ? ActivityInfo.SCREEN_ORIENTATION_SENSOR :
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * ic_orientation_on shows while the stored flag is true.
     */
    public final void updateOrientationIcon() {
        boolean status = ConfigManager.getInstance().isKeepFixOrientation();
        orientationIcon.setImageResource(status ? DrawableIds.ic_orientation_on : DrawableIds.ic_orientation_off);
    }

    /**
     * Each plain handler passes only its flag key to the inherited toggleSwitch.
     */
    private void onNotificationAnnouncementsClick(View v) {
        toggleSwitch("notificationAnnouncements");
    }

    private void onNotificationTradingClick(View v) {
        toggleSwitch("notificationTrading");
    }

    private void onNotificationTournamentsClick(View v) {
        toggleSwitch("notificationTournaments");
    }

    private void onNotificationSocialClick(View v) {
        toggleSwitch("notificationSocial");
    }

    private void onNotificationMarketClick(View v) {
        // Braze is fetched only when it is first needed.
        if (brazeInstance == null) {
            brazeInstance = Braze.getInstance(getContext());
        }
        // enabled is the state after the toggle: the inverse of the current flag, where a missing
        // or null entry counts as off. For example, a stored true logs pushNotifications as 0. The
        // event is sent before toggleSwitch runs, so it does not depend on what that call does.
        boolean enabled = !Boolean.TRUE.equals(switchFlagMap.get("notificationMarket"));
        BrazeProperties brazeProperties = new BrazeProperties();
        brazeProperties.addProperty("pushNotifications", enabled ? 1 : 0);
        brazeInstance.logCustomEvent("subscriptionsState", brazeProperties);
        toggleSwitch("notificationMarket");
    }

    private void onNotificationUserClick(View v) {
        toggleSwitch("notificationUser");
    }

    private void onEmailAnnouncementsClick(View v) {
        toggleSwitch("emailAnnouncements");
    }

    private void onEmailTradingClick(View v) {
        toggleSwitch("emailTrading");
    }

    private void onEmailTournamentsClick(View v) {
        toggleSwitch("emailTournaments");
    }

    private void onEmailSocialClick(View v) {
        toggleSwitch("emailSocial");
    }

    /**
     * Works like the market push handler, but records the emailSubscriptions property under the
     * same subscriptionsState event.
     */
    private void onEmailMarketClick(View v) {
        if (brazeInstance == null) {
            brazeInstance = Braze.getInstance(getContext());
        }
        boolean enabled = !Boolean.TRUE.equals(switchFlagMap.get("emailMarket"));
        BrazeProperties brazeProperties = new BrazeProperties();
        brazeProperties.addProperty("emailSubscriptions", enabled ? 1 : 0);
        brazeInstance.logCustomEvent("subscriptionsState", brazeProperties);
        toggleSwitch("emailMarket");
    }

    private void onEmailUserClick(View v) {
        toggleSwitch("emailUser");
    }

    /**
     * Returns without touching any view while switchFlagMap is null.
     */
    private void updateSwitches() {
        if (switchFlagMap == null) return;

        // Boolean.TRUE.equals turns a missing key or null value into off instead of throwing on
        // unboxing.
        notificationAnnouncementsSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("notificationAnnouncements")));
        notificationTradingSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("notificationTrading")));
        notificationTournamentsSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("notificationTournaments")));
        notificationSocialSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("notificationSocial")));
        notificationMarketSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("notificationMarket")));
        notificationUserSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("notificationUser")));

        emailAnnouncementsSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("emailAnnouncements")));
        emailTradingSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("emailTrading")));
        emailTournamentsSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("emailTournaments")));
        emailSocialSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("emailSocial")));
        emailMarketSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("emailMarket")));
        emailUserSwitch.setSwitch(Boolean.TRUE.equals(switchFlagMap.get("emailUser")));

        // One key drives both deposit markers: if depositToContract is absent or false the off
        // marker is checked, otherwise the on marker is.
        contractIconOff.setImageResource(!Boolean.TRUE.equals(switchFlagMap.get("depositToContract")) ? DrawableIds.ic_checked : DrawableIds.ic_unchecked);
        contractIconOn.setImageResource(Boolean.TRUE.equals(switchFlagMap.get("depositToContract")) ? DrawableIds.ic_checked : DrawableIds.ic_unchecked);
    }

    /**
     * Does nothing until switchFlagMap has been loaded. The server's response replaces the whole
     * map, so every switch is redrawn from it, not only the deposit pair. On error the map is left
     * as it was, so the markers keep the previous choice.
     */
    public final void setDepositToContract(boolean isOn) {
        if (switchFlagMap == null) return;
        showLoading();
        UserSettingManager.getInstance().updatePreference("depositToContract", isOn, new RequestCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> stringBooleanMap) {
                switchFlagMap = stringBooleanMap;
                updateSwitches();
                dismissLoading();
            }

            @Override
            public void onError(DravadexException exception) {
                dismissLoading();
                DravadexSnackbar.showError(exception.errorMsg);
            }
        });
    }

    /**
     * Built on the first currency tap and reused on later taps.
     */
    public ItemPickerSheet currencyDialog;
    /**
     * The row order here gives the indexes that selectCurrency and the preselection loop in
     * onClick rely on.
     */
    public final List<ItemPickerSheet.Item> currencyOptions = new ArrayList<>();

    /**
     * All seven entries use id 0, so rows are told apart only by position and text. After filling
     * the list, this method redraws the switches and then calls loadSwitchFlags.
     */
    private void initCurrencyOptions() {
        currencyOptions.add(new ItemPickerSheet.Item(0, "GBP"));
        currencyOptions.add(new ItemPickerSheet.Item(0, "USD"));
        currencyOptions.add(new ItemPickerSheet.Item(0, "EUR"));
        currencyOptions.add(new ItemPickerSheet.Item(0, "CAD"));
        currencyOptions.add(new ItemPickerSheet.Item(0, "JPY"));
        currencyOptions.add(new ItemPickerSheet.Item(0, "AUD"));
        currencyOptions.add(new ItemPickerSheet.Item(0, "HKD"));

        updateSwitches();
        loadSwitchFlags();
    }

    /**
     * Looks up the code by position in currencyOptions and does not read the item argument.
     * Picking row 1, for example, sends USD as the currency field and reports USD as the click
     * mark.
     */
    public final void selectCurrency(int position, ItemPickerSheet.Item item) {
        updateCurrency("currency", currencyOptions.get(position).text);

        PointReporter.getInstance().trackButtonClickWithMark(
                "settings_settings_currency",
                "setting",
                currencyOptions.get(position).text
        );
    }

    /**
     * key names the profile field to change. On success the manager stores the currency the server
     * returns, while the chooser text and the exchange service get the requested des. On error
     * nothing local changes.
     */
    public final void updateCurrency(String key, final String des) {
        showLoading();
        UserManagerProvider.getInstance().updateProfileField(key, des, new RequestCallback<TUserInfo>() {
            @Override
            public void onSuccess(TUserInfo userInfo) {
                UserSettingManager.getInstance().setCurrency(userInfo.currency);
                dismissLoading();
                currencyChooser.setBodyText(des);
                ExchangeService.getInstance().setCurrency(des);
            }

            @Override
            public void onError(DravadexException exception) {
                dismissLoading();
                DravadexSnackbar.showError(exception.errorMsg);
            }
        });
    }

    /**
     * A null entity leaves the stored entity and the chooser texts as they were, but the switches
     * are still redrawn. The language chooser always shows en, whatever the entity holds.
     */
    @Override
    public void refreshView(UserSwitchEntity userSwitchEntity) {
        if (null != userSwitchEntity) {
            this.userSwitchEntity = userSwitchEntity;
            currencyChooser.setBodyText(userSwitchEntity.getCurrency());
            languageChooser.setBodyText("en");
        }
        updateSwitches();
    }

    /**
     * Shows the installed versionName and the last update time in yyyy-MM-dd HH:mm:ss format. If
     * the package lookup fails, the stack trace is printed and both texts are left unchanged.
     */
    public final void showVersionInfo() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);

            long fst = packageInfo.firstInstallTime;
            long lst = packageInfo.lastUpdateTime;
            String versionName = packageInfo.versionName;

            versionText.setText(versionName);
            updateTimeText.setText(DateUtils.formatDate(lst, "yyyy-MM-dd HH:mm:ss"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id for the four views that use this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.layout_deposit_off) {
            setDepositToContract(false);
        } else if (v.getId() == ResourceIds.layout_deposit_on) {
            setDepositToContract(true);
        } else if (v.getId() == ResourceIds.setting_currency) {
            // The preselection loop runs only when the picker is first created, so later changes
            // to userSwitchEntity do not move the selection. It selects the first row whose text
            // equals the current currency and makes no setSelection call if no row matches.
            if (currencyDialog == null) {
                currencyDialog = new ItemPickerSheet(getContext(), Gravity.CENTER);
                currencyDialog.setTitleText(StringIds.setting_currency_title);
                currencyDialog.show(currencyOptions, this::selectCurrency);

                if (userSwitchEntity != null) {
                    for (int i = 0; i < currencyOptions.size(); i++) {
                        if (currencyOptions.get(i).text.equals(userSwitchEntity.getCurrency())) {
                            currencyDialog.setSelection(i);
                            break;
                        }
                    }
                }
            }
            // Runs on every tap, including right after the first-time show(options, callback)
            // above.
            currencyDialog.show();
        } else if (v.getId() == ResourceIds.item_help) {
            // Opens the privacy policy URL in the in-app web view.
            WebViewActivity.startWithToken(getContext(), "",
                    DomainConfig.getPrivacyPolicyUrl(),
                    false, false);
        }
    }

    /**
     * isDeposited is unboxed, so a null argument throws NullPointerException. Marks the on row
     * when true and the off row when false, matching what updateSwitches does from the map.
     */
    public void updateDepositIcons(Boolean isDeposited) {
        contractIconOff.setImageResource(!isDeposited ? DrawableIds.ic_checked : DrawableIds.ic_unchecked);
        contractIconOn.setImageResource(isDeposited ? DrawableIds.ic_checked : DrawableIds.ic_unchecked);
    }
}
