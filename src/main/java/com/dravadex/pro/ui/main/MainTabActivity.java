/*
 * Hosts the app's five bottom tabs and a side drawer that shows a market-picker fragment, and
 * routes launch intents, deep links and push clicks to a tab. The static start helpers build
 * CLEAR_TOP intents. applyLaunchIntent reads their tab-index extra from both onCreate and
 * onNewIntent and passes it through selectTab to the TabController. onCreate also starts app
 * services, the version check, the notification-permission flow, a connectivity receiver, EventBus
 * registration and Braze setup, and onDestroy undoes the bus and receiver registrations. Bus UI
 * events are fanned out to the tab fragments. isDrawerOpen, kept current by the drawer listener,
 * steers back presses, launch handling and event forwarding.
 */
package com.dravadex.pro.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dialogs.NotificationsDialog;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.braze.support.BrazeLogger;
import com.braze.ui.BrazeDeeplinkHandler;
import com.dravadex.pro.DravadexApplication;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.AppVersionModel;
import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ResourceManager;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.ws.message.MessageEventModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.network.ws.status.NetWorkStateReceiver;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.bottom.TabButtonContainer;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;
import com.dravadex.pro.ui.main.wallet.WalletTabsFragment;
import com.dravadex.pro.ui.web.WebManager;
import com.dravadex.pro.view.home.HomeTopMajorContainer;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import app.market3.MarketFragment;
import app.futures.FuturesTabFragment;
import bravibex.BraviBexFragment;
import app.prefs.PrefsRegistry;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.callback.ProductItemCallback;
import app.callback.RequestCallback;
import app.market.FavoriteManager;
import app.websocket.SocketManager;
import app.firebase.DeeplinkHandler;
import app.firebase.FirebaseManager;
import app.firebase.PushMessageHandler;
import app.util.KeyboardUtils;
import app.util.StringUtils;
import appconfig.ExtraKeys;
import alert.UserManagerProvider;
import logging.AppLog;
import ui.home.HomeTabFragment;
import tabs.FragmentFactory;
import tabs.TabController;
import tabs.TabFragment;
import tabs.TabItem;
import bean.ToggleHolder;
import common.DialogStrings;
import dialog.MessageDialog;
import event.UiEvent;
import events.BackgroundEvent;
import events.ForegroundEvent;
import logon.LogonStatusEvent;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTabActivity extends BaseActivity {
    /**
     * Read once when the class loads, so later changes to AppLog do not switch this class's debug
     * logging on or off.
     */
    public static final boolean DEBUG = AppLog.isEnabled();

    /**
     * CLEAR_TOP finishes any activities above an existing instance in the task. With no tab extra,
     * applyLaunchIntent falls back to tab 0.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The index is stored under ExtraKeys.mainTabIndex; selectTab later ignores values outside
     * 0..4 and leaves the current tab unchanged.
     */
    public static void startWithTab(Context context, int index) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ExtraKeys.mainTabIndex, index);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as startWithTab; SplashActivity calls it with index 0 for plain
     * launches.
     */
    public static void startWithTabSelection(Context context, int index){
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ExtraKeys.mainTabIndex, index);
        context.startActivity(intent);
    }

    /**
     * Besides the tab index, it stores the inner page index under "page_inner_index" and sets the
     * "start_login" preference to true before starting. Neither value is read in this class.
     */
    public static void startWithTabAndPage(Context context, int tabIndex, int pageIndex) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ExtraKeys.mainTabIndex, tabIndex);
        intent.putExtra("page_inner_index", pageIndex);
        PrefsRegistry.getDefaultPrefs().putBoolean("start_login", Boolean.TRUE);

        context.startActivity(intent);
    }

    /**
     * Builds a fresh intent rather than forwarding the caller's. A VIEW intent with a data URI
     * keeps only the action and URI, and adds "jump_with_link" so that onNewIntent replaces the
     * stored intent. Any other intent passes on only its extras. A null intent, or one without
     * extras, opens tab 0.
     */
    public static void startWithLink(Context context, Intent intent){
        if (DEBUG) {
            AppLog.withTag("MainTabActivity").debug(
                    "startWithLink, intent=%s, extras=%s", intent, intent != null ? intent.getExtras() : null);
        }
        Intent launchIntent = new Intent(context, MainTabActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
            && intent.getData() != null) {
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setData(intent.getData());
            launchIntent.putExtra("jump_with_link", true);

        } else if(intent != null && intent.getExtras() != null) {
            launchIntent.putExtras(intent.getExtras());
        }
        context.startActivity(launchIntent);
    }

    /**
     * Set from isSpot only when showFragment first creates marketFragment.
     */
    public boolean fullScreen = false;
    public TabController tabController;
    public LinearLayout mainLayout;
    public FrameLayout contentFrame;
    public DrawerLayout drawerLayout;
    public HomeTopMajorContainer homeTopMajorContainer;
    public MarketFragment marketFragment;
    /**
     * The back handler forwards to this only when it is non-null and isLeftMenuVisible is true;
     * showFragment clears that flag.
     */
    public HomeLeftMenuActivity leftMenu;
    public View drawerContent;
    /**
     * Kept in step with the drawer by the DrawerListener in initViews; back handling,
     * applyLaunchIntent and onUIEvent branch on it.
     */
    public boolean isDrawerOpen = false;
    public boolean isLeftMenuVisible = false;
    /**
     * Stays -1 until initViews sets it to 0; selectTab updates it only for indexes 0..4.
     */
    public int selectedTab = -1;
    // one week in milliseconds
    public long notificationPromptInterval = DateUtils.WEEK_IN_MILLIS;
    /**
     * Created lazily by registerNetworkReceiver and unregistered in onDestroy.
     */
    public NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Both launchers are registered as field initialisers because the Activity Result API requires
     * registration before the activity is started. Here a denial only shows an error toast, and a
     * grant needs no action.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    ToastHelper.showError("Your app will not show notifications.");
                }
            });
    /**
     * Launched by requestNotificationPermission on Android 13 and later; the outcome goes to
     * onNotificationPermissionResult.
     */
    public ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> onNotificationPermissionResult(isGranted));

    /**
     * Returns without action when the payload or its data is null, and the cast throws if the
     * payload is not a MessageEventModel. The banner update is posted to the UI thread because
     * onUIEvent uses EventBus's default POSTING mode, which runs on the poster's thread.
     */
    public final void forwardMajorMessage(UiEvent event) {
        final MessageEventModel model = (MessageEventModel) event.data;
        if (model==null || model.data == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                homeTopMajorContainer.addMessage(model);
            }
        });
    }

    /**
     * Uses the model's title when it is not blank; otherwise the version is formatted into the
     * localized title, so version "2.1.0" fills the format's placeholder with 2.1.0. When
     * forceUpdate is set, the same flag goes to hideButtons, and neither the confirm nor the
     * cancel listener dismisses the dialog. The content is rendered as HTML unless contentType is
     * exactly "Text".
     */
    public final void showUpgradeDialog(final AppVersionModel appVersionModel) {
        if (appVersionModel == null) {
            return;
        }
        PointReporter.getInstance().trackModalOpened("Dialog_Upgrade_" + appVersionModel.version);
        String titleFormat = getString(Strings.version_update_title);
        String title;
        MessageDialog.MessageDialogBuilder builder =
        new MessageDialog.MessageDialogBuilder(this).content(appVersionModel.desc);
        if (StringUtils.isBlank(appVersionModel.title)) {
            title = String.format(titleFormat, appVersionModel.version);
        } else {
            title = appVersionModel.title;
        }
        Dialog dialog = builder.title(title).confirmText(getString(DialogStrings.confirm))
        .hideButtons(appVersionModel.forceUpdate)
                .confirmColor(ContextCompat.getColor(DravadexApplication.getAppContext(), Colors.main_color))
                .cancelColor(ContextCompat.getColor(DravadexApplication.getAppContext(), Colors.text_secondary))
                .cancelText(getString(DialogStrings.cancel))
                .html(!appVersionModel.contentType.equals("Text"))
                .confirmListener(messageDialog -> onUpgradeConfirmed(appVersionModel, messageDialog))
                .cancelListener(messageDialog -> {
                    if (!appVersionModel.forceUpdate) {
                        messageDialog.dismiss();
                    }
                    PointReporter.getInstance().trackButtonClick("Dialog_Upgrade_Cancel", "Home");
                })
                .build();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(DravadexApplication.getAppContext(), Colors.window_background));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.show();
    }

    public final void initAppServices() {
        DomainConfig.switchDomain(-1);
        UserManagerProvider.getInstance();
        SocketManager.getInstance().reconnect();
    }

    /**
     * Returns early when notifications are already enabled. Before Android 13 there is no runtime
     * permission, so the in-app prompt is shown directly. On 13 and later, if the permission is
     * granted while notifications are still off, they were switched off in settings, so the prompt
     * is shown too. Otherwise the system permission dialog is requested first.
     */
    public final void requestNotificationPermission() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            showNotificationPrompt();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            showNotificationPrompt();
        } else {
            this.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Shows the dialog at most once per interval. If "notifications_click_time" was never stored,
     * it reads 0, the difference is the whole current time, and the dialog shows. If it was stored
     * three days ago, three days is under a week and nothing shows. This class only reads the key.
     */
    public final void showNotificationPrompt() {
        long currentTimeMillis = System.currentTimeMillis();
        long lastClickTime = PrefsRegistry.getDefaultPrefs().getLong("notifications_click_time", 0L);
        if (currentTimeMillis - lastClickTime > this.notificationPromptInterval) {
            new NotificationsDialog(this).show();
        }
    }

    public void openDrawer() {
        this.drawerLayout.openDrawer(this.drawerContent);
    }

    /**
     * The API key and FCM sender id are chosen by DomainConfig.isProdDomain, so onCreate runs
     * initAppServices, which switches the domain, before this. For a logged-in user, the email is
     * set, the Braze user is changed to the numeric id as a string, and an alias pairing email and
     * id is added. A data flush is then requested at once.
     */
    public final void initBraze(){
        BrazeConfig brazeConfig = new BrazeConfig.Builder()
                .setApiKey(getString(DomainConfig.isProdDomain()
                        ? Strings.braze_api_key_prod : Strings.braze_api_key_test))
                .setSessionTimeout(60)
                .setHandlePushDeepLinksAutomatically(true)
                .setGreatNetworkDataFlushInterval(10)
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey(getString(DomainConfig.isProdDomain()
                        ? Strings.firebase_sender_id_prod : Strings.firebase_sender_id_test))
                .setDefaultNotificationChannelName("Braze Push")
                .setDefaultNotificationChannelDescription("Braze related push")
                .setPushDeepLinkBackStackActivityEnabled(true)
                .setPushDeepLinkBackStackActivityClass(MainTabActivity.class)
                .setInAppMessageTestPushEagerDisplayEnabled(true)
                .build();

        Braze.configure(this, brazeConfig);
        Braze braze = Braze.getInstance(this);
        if(UserManagerProvider.getInstance().isLoggedIn()) {
            braze.getCurrentUser().setEmail(UserManagerProvider.getInstance().getUserStateInfo().email);
            braze.changeUser("" + UserManagerProvider.getInstance().getUserStateInfo().userId);
            braze.getCurrentUser().addAlias(UserManagerProvider.getInstance().getUserStateInfo().email,
                    ""+UserManagerProvider.getInstance().getUserStateInfo().userId);
        }
        braze.requestImmediateDataFlush();

        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(new DeeplinkHandler());
        BrazeLogger.setLogLevel(Log.VERBOSE);
        Braze.disableDelayedInitialization(this);

        // Activity.registerActivityLifecycleCallbacks exists only from API 29, hence this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());
        }
    }

    /**
     * Only logs, and only when DEBUG is on; onResume calls it every time.
     */
    public final void checkKyc(){
        if (DEBUG){
            getLogger().debug("checkBaseKyc");
        }
    }

    /**
     * Shows the dialog only when the server returns both a version and a link, and either the
     * update is forced or the dialog has not yet been shown on today's day of the year. For
     * example, if 45 is stored and today is 46, it stores 46 and shows the dialog; a second call
     * on day 46 does nothing unless forced. Errors are ignored.
     */
    public final void checkAppVersion() {
        UserSettingManager.getInstance().checkAppVersion(new RequestCallback<AppVersionModel>() {
            @Override
            public void onSuccess(AppVersionModel data) {
                if (data != null && !TextUtils.isEmpty(data.version) && !TextUtils.isEmpty(data.link)) {
                    Calendar calendar = Calendar.getInstance();
                    int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    if (data.forceUpdate || PrefsRegistry.getDefaultPrefs().getInt("show_version_update", 0) != dayOfYear) {
                        PrefsRegistry.getDefaultPrefs().putInt("show_version_update", dayOfYear);
                        showUpgradeDialog(data);
                    }
                }
            }

            @Override
            public void onError(DravadexException exception) {

            }
        });
    }

    /**
     * animate is passed on to DrawerLayout.closeDrawer; the keyboard is hidden either way.
     */
    public void closeDrawer(boolean animate) {
        this.drawerLayout.closeDrawer(this.drawerContent,animate);
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Marks the market fragment as hidden before the animated close.
     */
    public void closeTabFragment() {
        if (this.marketFragment != null) {
            this.marketFragment.onUserVisibleChanged(false);
        }
        closeDrawer(true);
    }

    @Subscribe
    public void onAppBackground(BackgroundEvent event){
    }

    /**
     * Every return to the foreground repeats the version check, which the per-day preference keeps
     * from showing the dialog twice on the same day.
     */
    @Subscribe
    public void onAppForeground(ForegroundEvent event){
        checkAppVersion();
    }


    /**
     * initViews must run before handleIntent, because selectTab uses tabController and the drawer
     * fields that it sets up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_main_tab);

        initViews(savedInstanceState);
        handleIntent(getIntent());
        initAppServices();
        checkAppVersion();
        ConfigManager.refreshConfigs();
        WebManager.getInstance().refreshToken(true);
        FirebaseManager.getInstance().onUserLogin();
        initSessionManager();
        requestNotificationPermission();
        registerNetworkReceiver();
        EventBus.getDefault().register(this);
        initBraze();

        // With the drawer open, back goes to the left menu when it is visible, and otherwise
        // closes the drawer. On any tab but 0, back returns to tab 1 when ConfigManager.loaded is
        // set, or to tab 0 otherwise, and clears the flag. On tab 0 the task moves to the
        // background instead of finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isDrawerOpen) {
                    if (isLeftMenuVisible && leftMenu != null) {
                        leftMenu.onBackPressed();
                    } else {
                        closeDrawer(true);
                    }
                } else if (tabController.getCurrentTabId() != 0) {
                    // For example, on tab 3 with loaded still true, back goes to tab 1; with
                    // loaded false it goes to tab 0.
                    int backTab = ConfigManager.loaded ? 1 : 0;
                    ConfigManager.loaded = false;
                    selectTab(backTab, null, true);
                } else {
                    moveTaskToBack(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // removeAllStickyEvents clears every sticky event on the default bus, not only those this
        // activity posted.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(this.netWorkStateReceiver);
        FirebaseManager.getInstance().cancelRetries();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only link launches replace getIntent(); other new intents are still handled, but the
        // stored intent stays as it was.
        if(intent.getBooleanExtra("jump_with_link", false)){
            setIntent(intent);
        }
        handleIntent(intent);
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkKyc();
        // Runs on every resume, so the market info cache is reloaded each time the activity comes
        // to the front.
        MarketInfoCache.getInstance().reloadConfig();
    }

    /**
     * Maps the connection flag to a ToggleHolder posted on the bus; it runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketConnectStatusChange(LogonStatusEvent event) {
        if (event.connected) {
            EventBus.getDefault().post(new ToggleHolder(true));
        } else {
            EventBus.getDefault().post(new ToggleHolder(false));
        }
    }

    /**
     * Event names are compared case-insensitively. Favorite-change and service-message events go
     * to every attached tab fragment. Logon-status changes reset to tab 0, recreate the activity,
     * reload favorites, and sync the socket and Braze user. Major messages go to the top banner.
     * Anything else reaches only the current fragment while it is visible. Every event also
     * reaches the market fragment while the drawer is open.
     */
    @Subscribe
    public void onUIEvent(UiEvent uiEvent) {
        if (!uiEvent.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")
                && !uiEvent.name.equalsIgnoreCase("UI_EVENT_SERVICE_MSG")) {
            if (uiEvent.name.equalsIgnoreCase("UI_EVENT_LOGON_STATUS_CHANGE")) {
                // The payload must be a Boolean; the unboxing cast throws otherwise.
                boolean isLogged = (boolean) uiEvent.data;
                tabController.showTab(0, false);

                try {
                    recreate();
                    closeDrawer(false);
                } catch (Exception e) {}

                // On success this posts UI_EVENT_FAVOR_SYMBOL_CHANGED, which comes back into this
                // method and is sent to all attached fragments.
                loadFavorites();
                if (isLogged) {
                    SocketManager.getInstance().authenticate();
                    Braze.getInstance(this).getCurrentUser().setEmail(UserManagerProvider.getInstance().getUserStateInfo().email);
                    Braze.getInstance(this).changeUser(""+UserManagerProvider.getInstance().getUserStateInfo().userId);
                    Braze.getInstance(this).getCurrentUser().addAlias(UserManagerProvider.getInstance().getUserStateInfo().email,
                            ""+UserManagerProvider.getInstance().getUserStateInfo().userId);
                } else {
                    SocketManager.getInstance().logoutUser();
                }
            } else if (uiEvent.name.equalsIgnoreCase("UI_EVENT_SERVICE_MAJOR_MSG")) {
                forwardMajorMessage(uiEvent);
            } else {
                TabFragment fragment = this.tabController.getCurrentFragment();
                if (fragment != null && fragment.isVisible()) {
                    fragment.receiveMsgAndRefresh(uiEvent);
                }
            }
        } else {
            for (TabFragment fragment : this.tabController.getAttachedFragments()) {
                fragment.receiveMsgAndRefresh(uiEvent);
            }
        }
        if (this.marketFragment != null && this.isDrawerOpen) {
            this.marketFragment.onUIEvent(uiEvent);
        }
    }

    /**
     * Values below 1 mean the full display width, so -1 on a 1080-pixel-wide display sets 1080.
     * Any positive width is used as given.
     */
    public final void setContentWidth(int width) {
        if (width < 1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.drawerContent.getLayoutParams().width = displayMetrics.widthPixels;
            return;
        }
        this.drawerContent.getLayoutParams().width = width;
    }

    /**
     * Does nothing once state is saved, because committing a transaction after onSaveInstanceState
     * throws IllegalStateException. The first call creates the market fragment with the symbol,
     * spot flag and category index as arguments, and widens the drawer to full width. Later calls
     * reuse the fragment, mark it visible and switch its symbol tab. In both cases the listener is
     * replaced, the fragment fades into the drawer, and the drawer opens.
     */
    public void showFragment(String symbol, boolean isSpot, ProductItemCallback callback, int index) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (!supportFragmentManager.isStateSaved()) {
            this.isLeftMenuVisible = false;
            if (this.marketFragment == null) {
                this.fullScreen = isSpot;
                this.marketFragment = new MarketFragment();
                Bundle arguments = new Bundle();
                arguments.putString(ExtraKeys.symbol, symbol);
                arguments.putBoolean(ExtraKeys.isSpot, isSpot);
                arguments.putInt(ExtraKeys.categoryIndex, index);
                this.marketFragment.setArguments(arguments);
                setContentWidth(-1);
            } else {
                this.marketFragment.onUserVisibleChanged(true);
                this.marketFragment.selectSymbolTab(isSpot, index);
            }
            this.marketFragment.setSymbolChooseListener(callback);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(Ids.drawer_content, this.marketFragment);
            transaction.commit();
            openDrawer();
        }
    }

    public final void initSessionManager() {
        ResourceManager.getInstance().syncResources(null);
    }

    /**
     * Selects the tab from the intent first, then hands the same intent to the push handler and
     * lets it act on this activity.
     */
    public final void handleIntent(Intent intent) {
        applyLaunchIntent(intent);
        PushMessageHandler.getInstance().interceptPushClick(intent);
        PushMessageHandler.getInstance().handlePushClick(this);
    }

    /**
     * Wires the drawer state tracking, a touch listener, a delayed initial close and five tabs
     * numbered 0 to 4, whose factories build each fragment only when the TabController asks for
     * it.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public final void initViews(Bundle savedInstanceState) {
        this.mainLayout = findViewById(Ids.main_layout);
        this.contentFrame = findViewById(Ids.content_frame);
        this.drawerLayout = findViewById(Ids.drawer_layout);
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                MainTabActivity.this.isDrawerOpen = true;
                // A swipe cannot close the open drawer; LOCK_MODE_UNLOCKED restores swiping once it
                // closes.
                MainTabActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                MainTabActivity.this.isDrawerOpen = false;
                MainTabActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerStateChanged(int status) {
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }
        });
        this.drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onDrawerTouch(view, motionEvent);
            }
        });
        // Posted so that the close runs 100 ms after setup, outside this method, and always
        // without animation.
        this.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDrawer(false);
            }
        }, 100);
        this.drawerContent = findViewById(Ids.drawer_content);
        FrameLayout mainContainer = findViewById(Ids.tab_content);
        TabButtonContainer bottomTabBar = findViewById(Ids.tab_bar);
        this.tabController = new TabController(getSupportFragmentManager(), mainContainer, bottomTabBar);
        final List<TabItem> tabItems = new ArrayList<>();
        tabItems.add(new TabItem(0, Strings.tab_home, Drawables.tab_home_normal, Drawables.tab_home_checked,
                new FragmentFactory() {
                    @Override
                    public TabFragment createFragment() {
                        return new HomeTabFragment();
                    }
                }));
        tabItems.add(new TabItem(1, Strings.tab_markets, Drawables.tab_markets_normal, Drawables.tab_markets_checked, new FragmentFactory() {
            @Override
            public TabFragment createFragment() {
                return new app.market2.MarketFragment();
            }
        }));
        tabItems.add(new TabItem(2, Strings.tab_futures, Drawables.tab_futures_normal, Drawables.tab_futures_checked, new FragmentFactory() {
            @Override
            public TabFragment createFragment() {
                return new FuturesTabFragment();
            }
        }));
        tabItems.add(new TabItem(3, Strings.tab_spot, Drawables.tab_spot_normal, Drawables.tab_spot_checked, new FragmentFactory() {
            @Override
            public TabFragment createFragment() {
                return new BraviBexFragment();
            }
        }));
        tabItems.add(new TabItem(4, Strings.tab_wallet, Drawables.tab_wallet_normal, Drawables.tab_wallet_checked, new FragmentFactory() {
            @Override
            public TabFragment createFragment() {
                return new WalletTabsFragment();
            }
        }));

        this.tabController.setTabListener(new TabController.TabListener() {
            @Override
            public void onTabSelected(int index) {
                // ConfigManager.loaded survives only when tab 2 or 3 is selected and it equals the
                // last switched-to tab stored in counter.
                if (index < 2 || index > 3 || ConfigManager.getInstance().counter != index)
                {
                    ConfigManager.loaded = false;
                }
            }

            // Records the new tab in counter and reports a page view named home_tab_select plus
            // the index, for example home_tab_select2 for the futures tab.
            @Override
            public void onTabSwitched(int index) {
                ConfigManager.getInstance().counter = index;
                PointReporter.getInstance().trackPageView("home_tab_select" + index);

            }
        });
        this.tabController.setTabs(tabItems);
        // Set directly because no selectTab call has happened yet; applyLaunchIntent may change it
        // right after.
        this.selectedTab = 0;
        this.homeTopMajorContainer = findViewById(Ids.home_top_major);
    }

    /**
     * A null intent or a missing extra selects tab 0. An open drawer is closed without animation
     * so the chosen tab is visible.
     */
    public final void applyLaunchIntent(Intent intent) {
        int tabIndex = 0;
        if (intent != null) {
            tabIndex = intent.getIntExtra(ExtraKeys.mainTabIndex, 0);
        }
        selectTab(tabIndex, intent, false);
        if (this.isDrawerOpen) {
            closeDrawer(false);
        }
    }

    /**
     * Indexes outside 0..4 are ignored and selectedTab is left unchanged. The intent is passed on
     * so the tab can read its extras; needLayout is true only from the back handler.
     */
    public final void selectTab(int index, Intent intent, boolean needLayout) {
        if (index > 4 || index < 0) {
            return;
        }

        this.selectedTab = index;
        this.tabController.onTabClicked(index, intent, needLayout);
    }

    /**
     * Reuses an existing receiver object. Each call registers it again, and onDestroy unregisters
     * it once.
     */
    public final void registerNetworkReceiver(){
        if (netWorkStateReceiver == null){
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, intentFilter);
    }


    /**
     * Any touch-down on the drawer layout closes all drawers. Returning false in every case lets
     * DrawerLayout go on handling the event normally.
     */
    public final boolean onDrawerTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        this.drawerLayout.closeDrawers();
        return false;
    }

    /**
     * If notifications are still off after the system dialog, the in-app prompt is shown, still
     * limited by the weekly interval; if they are on, nothing happens.
     */
    public final void onNotificationPermissionResult(Boolean isGranted){
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
        }
        else {
            showNotificationPrompt();
        }
    }

    /**
     * Opens the link with whatever app handles VIEW for it. With forceUpdate, the dialog stays up
     * after the click, so the user cannot simply return and dismiss it.
     */
    public final void onUpgradeConfirmed(AppVersionModel appVersionModel, MessageDialog messageDialog) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appVersionModel.link));
        startActivity(intent);
        if (!appVersionModel.forceUpdate) {
            messageDialog.dismiss();
        }
        PointReporter.getInstance().trackButtonClick("Dialog_Upgrade_Upgrade", "Home");
    }

    public void loadFavorites() {
        // Load errors are ignored, so no event is posted when the load fails.
        FavoriteManager.getInstance().loadFavorites(new RequestCallback<FavoriteEntity>() {
            @Override
            public void onSuccess(FavoriteEntity data) {
                // Tells the screens that the favourites are loaded.
                EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", ""));
            }

            @Override
            public void onError(DravadexException exception) {
            }
        });
    }

    /**
     * Applies the same tab selection as a launch, without the push handling that handleIntent
     * adds.
     */
    public void handleNewIntent(Intent intent) {
        applyLaunchIntent(intent);
    }
}
