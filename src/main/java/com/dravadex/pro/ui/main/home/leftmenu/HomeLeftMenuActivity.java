/*
 * Builds a slide-in side menu of collapsible sections (assets, wallet, history, trade, spot,
 * derivatives, rewards, learn, favourites), whose single click handler sends each row to another
 * screen and reports a tracking event. Each section's expanded or collapsed flag is read from
 * preferences keyed by section name plus user id before the views are built. Each arrow tap flips
 * that flag, writes it back and redraws only that section. Logged-out users get a reduced menu.
 * Logout calls the server and Google sign-out together, while a delayed runnable logs out locally
 * if the server call has not succeeded within three seconds. The menu also hosts a favourites
 * market list fed by a throttled loader, an in-place market picker fragment, and a QR-code scan
 * login flow.
 */
package com.dravadex.pro.ui.main.home.leftmenu;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.anim.ActivityAnim;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.home.ScanLoginResp;
import com.dravadex.pro.bean.home.SidebarRes;
import com.dravadex.pro.bean.setting.KycInfoData;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.ScanLoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.home.topview.TopMenuServices;
import com.dravadex.pro.ui.main.home.topview.TopMenuView;
import com.dravadex.pro.ui.main.market.MarketsActivity;
import com.dravadex.pro.ui.main.market.favor.MarketFavorSubPage;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.ui.main.wallet.page.WalletActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoOrderActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertOrderActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.account.CaptureActivity;
import com.dravadex.pro.ui.setting.profile.AskedQuestionsActivity;
import com.dravadex.pro.ui.setting.profile.BlogActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.CommonTopBar;

import app.callback.ProductItemCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import event.UiEvent;
import app.firebase.FirebaseManager;
import app.market.MarketListManager;
import app.market3.MarketFragment;
import app.navigation.UrlRouter;
import app.permission.PermissionCallback;
import app.permission.PermissionRequest;
import app.prefs.PrefsRegistry;
import app.resources.ColorRes;
import com.dravadex.pro.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.tabs.FeedTabLabels;
import app.ui.DialogUtils;
import app.util.DisplayUtils;
import alert.UserManagerProvider;
import appconfig.ExtraKeys;
import bean.ProfileUpdateEvent;
import dialog.ActionDialog;
import ui2.DravadexSnackbar;
import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener so that one onClick chain handles every row. Section headers
 * also get separate right-click listeners in initViews for their expand and collapse arrows, so
 * tapping a header's body and tapping its arrow do different things.
 */
public class HomeLeftMenuActivity extends BaseActivity implements View.OnClickListener {

    public CommonTopBar topBar;

    /**
     * Menu rows, all looked up and wired in initViews; every row's main click goes to onClick, and
     * the section headers among them also carry a right-click arrow listener.
     */
    public HomeMenuItem assetsItem;
    public HomeMenuItem hiddenItem;
    public HomeMenuItem walletItem;
    public HomeMenuItem walletSpotItem;
    public HomeMenuItem walletDerivativeItem;
    public HomeMenuItem buyCryptoItem;         // Buy cryptocurrency
    public HomeMenuItem historyFundsItem;      // Funds history
    public HomeMenuItem historyFiatItem;       // Fiat history
    public HomeMenuItem historyConvertItem;    // Convert history
    public HomeMenuItem historySpotItem;       // Spot history
    public HomeMenuItem historyDerivativeItem; // Derivative history
    public HomeMenuItem tradeItem;
    public HomeMenuItem marketItem;
    public HomeMenuItem spotItem;
    public HomeMenuItem derivativesItem;
    public HomeMenuItem spotUsdtItem;
    public HomeMenuItem spotUsdcItem;
    public HomeMenuItem derivativeUsdtItem;
    public HomeMenuItem derivativeUsdcItem;
    public HomeMenuItem derivativeCoinItem;
    public HomeMenuItem convertItem;
    public HomeMenuItem rewardsHubItem;
    public HomeMenuItem tournamentsItem;
    public HomeMenuItem learnItem;
    public HomeMenuItem learnBlogItem;
    public HomeMenuItem learnFaqItem;
    /**
     * assetsContent and tradeContent wrap whole sub-sections, so refreshAssetsPanel and
     * refreshTradePanel show or hide each of them with a single visibility call.
     */
    public LinearLayout assetsContent;
    public LinearLayout tradeContent;
    public LinearLayout contentPanel;


    /**
     * Started once at the end of initViews; each result it produces is stored in productSnapshot
     * and redrawn through updateProductList.
     */
    public ProductLoader marketLoader = new ProductLoader();
    /**
     * Starts as an empty list so the snapshot always has a non-null products list, even before the
     * loader delivers its first result.
     */
    public ProductListData productSnapshot = ProductListData.empty();

    public MarketFavorSubPage favorPage;
    public FrameLayout favorContainer;

    /**
     * Receives the header view and the top menu view, which are built in code and added in that
     * order.
     */
    public LinearLayout menuContainer;
    public NewLeftTopView leftTopView;
    public TopMenuView topMenuView;
    public HomeMenuItem favouriteItem;
    public HomeMenuItem topMenuServicesItem;

    public HomeMenuItem welcomeBonusItem;
    public HomeMenuItem questItem;
    public HomeMenuItem myRewardsItem;
    public HomeMenuItem referralsItem;

    public HomeMenuItem loginItem;
    public HomeMenuItem vipItem;
    public HomeMenuItem serviceProfileItem;
    public HomeMenuItem settingItem;
    public LinearLayout kycEntry;
    public TextView logoutText;
    public View dividerView;




    /**
     * Last favourites list handed to favorPage; it is replaced by the snapshot's list on every
     * loader result.
     */
    public List<ProductItemModel> products = new ArrayList<>();
    public View emptyView;

    /**
     * Initial values are the defaults used when no positive user id is known; loadToggleStates
     * falls back to the same defaults for keys never written, e.g. assets, trade, rewards, learn
     * and favourites open, the rest closed.
     */
    public boolean assetsOpen = true;
    public boolean tradeOpen = true;
    public boolean walletOpen = false;
    public boolean historyOpen = false;
    public boolean derivativesOpen = false;
    public boolean spotOpen = false;
    public boolean rewardsOpen = true;

    public boolean learnOpen = true;

    public boolean favouriteShown = true;
    /**
     * Suffix of every per-user preference key. It stays 0 when loadToggleStates finds no positive
     * id, so toggles then write keys such as "walletIsOpen0".
     */
    public int userId = 0;

    /**
     * Non-null only while the market picker fragment is attached; removeProductFragment clears it,
     * and onBackPressed checks it to decide whether Back closes the picker or the whole menu.
     */
    public MarketFragment productFragment;
    /**
     * Set to this in onCreate before initViews, which passes it to the views, the favourites page
     * and the fragment transactions it creates.
     */
    public BaseActivity activityContext;

    /**
     * Badge counts are first taken from the launch extras, then replaced by loadSidebarCounts on
     * each resume while the user is logged in.
     */
    public int rewardsCount = 0;
    public int tournamentsCount = 0;

    /**
     * Filled from the "tabIndex" extra; onCreate falls back to -1 when the extra is absent, unlike
     * this field's 0.
     */
    public int tabIndex = 0;

    /**
     * Captured once, when the activity object is constructed. Afterwards only logout() changes it,
     * so a login status event leaves it as it was while the views change.
     */
    public boolean userLoggedIn = UserManagerProvider.getInstance().isLoggedIn();

    /**
     * Holds the delayed fallback logout. The server-success callback and onDestroy both clear it,
     * so the runnable cannot fire after either.
     */
    public Handler logoutHandler = new Handler();

    /**
     * This is registered in a field initializer, so the launcher exists before the activity is
     * started, as the Activity Result API requires. When getContents() is null, the result only logs,
     * telling a null getOriginalIntent() apart from one carrying MISSING_CAMERA_PERMISSION. A non-empty getContents() is
     * sent to scanLogin().
     */
    public ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(),
            new ActivityResultCallback<ScanIntentResult>() {
        @Override
        public void onActivityResult(ScanIntentResult result) {
            if(result.getContents() == null) {
                Intent originalIntent = result.getOriginalIntent();
                if (originalIntent == null) {
                    HomeLeftMenuActivity.this.getLogger().debug("scan cancelled");
                } else if(originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    HomeLeftMenuActivity.this.getLogger().debug("scan missing permission");
                }
            } else {
                String code = result.getContents();
                HomeLeftMenuActivity.this.getLogger().debug("scan result: %s", code);
                if(!TextUtils.isEmpty(code)) {
                    scanLogin(code);
                }
            }
        }
    });

    /**
     * The extra keys written here, "rewards", "allTournaments" and "tabIndex", are the ones
     * onCreate reads back; the two counts become the first top-menu badges.
     */
    public static void launchWithRewards(Context context, int rewardsCount, int tournamentsCount, int tabIndex) {
        Intent intent = new Intent(context, HomeLeftMenuActivity.class);
        intent.putExtra("rewards", rewardsCount);
        intent.putExtra("allTournaments", tournamentsCount);
        intent.putExtra("tabIndex", tabIndex);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, loadToggleStates and the intent reads in onCreate. It looks
     * up every view, applies login-dependent visibility, wires listeners and finally calls every
     * refresh method, so the stored toggle flags decide the first layout.
     */
    private void initViews() {
        topBar = findViewById(R.id.top_bar);

        // The back arrow only closes this menu; the finish() override adds the exit animation.
        topBar.getLeftImageView().setOnClickListener(v -> onTopBarLeftClick(v));

        topBar.getLeftImageView().setPadding(
                DisplayUtils.dpToPxDefault(9),
                DisplayUtils.dpToPxDefault(9),
                DisplayUtils.dpToPxDefault(9),
                DisplayUtils.dpToPxDefault(9)
        );

        topBar.getRightImageView().setPadding(
                DisplayUtils.dpToPxDefault(4),
                DisplayUtils.dpToPxDefault(4),
                DisplayUtils.dpToPxDefault(4),
                DisplayUtils.dpToPxDefault(4)
        );

        // The right-hand icon is hidden when logged out; hideLoggedOutItems repeats this after a
        // logout.
        topBar.getRightImageView().setVisibility(userLoggedIn ? View.VISIBLE : View.GONE);

        assetsItem = findViewById(R.id.menu_assets);

        // 其它列表項目
        hiddenItem = findViewById(R.id.menu_hidden);
        // This row is hidden here and its onClick branch does nothing; it only receives the shared
        // listener.
        hiddenItem.setVisibility(View.GONE);
        walletItem = findViewById(R.id.menu_wallet);
        walletSpotItem = findViewById(R.id.menu_wallet_spot);
        walletDerivativeItem = findViewById(R.id.menu_wallet_derivative);
        buyCryptoItem = findViewById(R.id.menu_buy_crypto);
        historyFundsItem = findViewById(R.id.menu_history);
        historyFiatItem = findViewById(R.id.menu_history_fiat);
        historyConvertItem = findViewById(R.id.menu_history_convert);
        historySpotItem = findViewById(R.id.menu_history_spot);
        historyDerivativeItem = findViewById(R.id.menu_history_derivative);
        tradeItem = findViewById(R.id.menu_trade);
        marketItem = findViewById(R.id.menu_market);

        spotItem = findViewById(R.id.menu_spot);
        derivativesItem = findViewById(R.id.menu_derivatives);
        spotUsdtItem = findViewById(R.id.menu_spot_usdt);
        spotUsdcItem = findViewById(R.id.menu_spot_usdc);
        settingItem = findViewById(R.id.menu_setting);
        vipItem = findViewById(R.id.menu_vip);
        loginItem = findViewById(R.id.menu_login);
        derivativeUsdtItem = findViewById(R.id.menu_derivative_usdt);
        derivativeUsdcItem = findViewById(R.id.menu_derivative_usdc);
        derivativeCoinItem = findViewById(R.id.menu_derivative_coin);
        convertItem = findViewById(R.id.menu_convert);
        rewardsHubItem = findViewById(R.id.menu_rewards_hub);
        tournamentsItem = findViewById(R.id.menu_tournaments);
        learnItem = findViewById(R.id.menu_learn);
        learnBlogItem = findViewById(R.id.menu_learn_blog);
        learnFaqItem = findViewById(R.id.menu_learn_faq);

        assetsContent = findViewById(R.id.layout_assets_content);
        tradeContent = findViewById(R.id.layout_trade_content);

        contentPanel = findViewById(R.id.layout_content_panel);

        favorContainer = findViewById(R.id.layout_favourite_container);

        menuContainer = findViewById(R.id.layout_menu_top);

        favouriteItem = findViewById(R.id.menu_favourite);

        welcomeBonusItem = findViewById(R.id.menu_welcome_bonus);
        questItem = findViewById(R.id.menu_quest);
        myRewardsItem = findViewById(R.id.menu_my_rewards);
        referralsItem = findViewById(R.id.menu_referrals);
        serviceProfileItem = findViewById(R.id.menu_service);

        logoutText = findViewById(R.id.tv_logout);
        
        kycEntry = findViewById(R.id.layout_kyc_entry);
        dividerView = findViewById(R.id.view_divider);
        topMenuServicesItem = findViewById(R.id.menu_top_services);

        // Built in code rather than from the layout, then appended to menuContainer further down,
        // header first and top menu second.
        leftTopView = new NewLeftTopView(activityContext);

        logoutText.setVisibility(userLoggedIn?View.VISIBLE:View.GONE);

        topMenuView = new TopMenuView(activityContext, true);
        // These badges use the launch extras; loadSidebarCounts later replaces them with server
        // counts.
        topMenuView.updateBadges(rewardsCount, tournamentsCount);

        // Service, top services and logout share the same onClick, so their handling sits in the
        // same if-else chain as the menu rows.
        topMenuServicesItem.setOnClickListener(this);
        serviceProfileItem.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        menuContainer.addView(leftTopView);
        menuContainer.addView(topMenuView);

        assetsItem.setOnClickListener(this);
        hiddenItem.setOnClickListener(this);
        walletItem.setOnClickListener(this);
        walletSpotItem.setOnClickListener(this);
        walletDerivativeItem.setOnClickListener(this);
        buyCryptoItem.setOnClickListener(this);
        historyFundsItem.setOnClickListener(this);
        historyFiatItem.setOnClickListener(this);
        historyConvertItem.setOnClickListener(this);
        historySpotItem.setOnClickListener(this);
        historyDerivativeItem.setOnClickListener(this);
        tradeItem.setOnClickListener(this);
        derivativesItem.setOnClickListener(this);
        spotUsdtItem.setOnClickListener(this);
        spotUsdcItem.setOnClickListener(this);
        derivativeUsdtItem.setOnClickListener(this);
        derivativeUsdcItem.setOnClickListener(this);
        derivativeCoinItem.setOnClickListener(this);
        convertItem.setOnClickListener(this);
        rewardsHubItem.setOnClickListener(this);
        tournamentsItem.setOnClickListener(this);
        learnItem.setOnClickListener(this);
        learnBlogItem.setOnClickListener(this);
        learnFaqItem.setOnClickListener(this);
        favouriteItem.setOnClickListener(this);
        welcomeBonusItem.setOnClickListener(this);

        marketItem.setOnClickListener(this);
        spotItem.setOnClickListener(this);
        questItem.setOnClickListener(this);
        myRewardsItem.setOnClickListener(this);
        referralsItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        loginItem.setOnClickListener(this);
        vipItem.setOnClickListener(this);
        kycEntry.setOnClickListener(this);

        // Logged out, the favourites, KYC, VIP, login, settings and divider rows are hidden, and
        // applyLoginState(false) also hides wallet and history rows and forces spot and
        // derivatives open. Only the logged-in branch draws the assets panel at this point.
        if(!userLoggedIn) {
            favouriteItem.setVisibility(View.GONE);
            kycEntry.setVisibility(View.GONE);
            vipItem.setVisibility(View.GONE);
            loginItem.setVisibility(View.GONE);
            settingItem.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            // Must stay before the refresh calls at the end of this method, because it sets
            // derivativesOpen and spotOpen, which those refreshes read.
            applyLoginState(false);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            favouriteItem.setVisibility(View.VISIBLE);
            kycEntry.setVisibility(View.VISIBLE);
            vipItem.setVisibility(View.VISIBLE);
            loginItem.setVisibility(View.VISIBLE);
            settingItem.setVisibility(View.VISIBLE);
            applyLoginState(true);
            refreshAssetsPanel();
        }

        // 監聽 Assets 展開/收合
        assetsItem.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assetsOpen = !assetsOpen;
                // The key carries the user id so each account keeps its own layout;
                // loadToggleStates reads it back the next time the menu is created.
                PrefsRegistry.getDefaultPrefs().putFlag("assetsIsOpen" + userId, assetsOpen);
                refreshAssetsPanel();
                PointReporter.getInstance().trackButtonClick("home_menu_assets", "home_menu");
            }
        });
        // Each toggle helper wired here follows the same steps as the assets listener: flip the
        // flag, persist it under a per-user key, redraw the section, report the click.
        walletItem.setOnRightClickListener(v -> toggleWallet(v));
        historyFundsItem.setOnRightClickListener(v -> toggleHistory(v));
        // 監聽 Trade 展開/收合
        tradeItem.setOnRightClickListener(v -> toggleTrade(v));
        // 監聽 Spot 展開/收合
        spotItem.setOnRightClickListener(v -> toggleSpot(v));
        // 監聽 Derivatives 展開/收合
        derivativesItem.setOnRightClickListener(v -> toggleDerivatives(v));
        // 監聽 Rewards Hub 展開/收合
        rewardsHubItem.setOnRightClickListener(v -> toggleRewards(v));
        // 監聽 Learn 展開/收合
        learnItem.setOnRightClickListener(v -> toggleLearn(v));

        // 收藏的市場列表
        favorPage = new MarketFavorSubPage(activityContext, 3, true);
        favorContainer.addView(favorPage);
        marketLoader.start();

        if(userLoggedIn) {
            favouriteItem.setVisibility(View.VISIBLE);
        } else {
            favouriteItem.setVisibility(View.GONE);
        }

        // These calls turn the loaded or forced flags into visible state; for example, walletOpen
        // false hides both wallet sub-rows and shows the collapsed icon on the wallet row.
        refreshTradePanel();
        refreshWalletPanel();
        refreshHistoryPanel();
        refreshDerivativesPanel();
        refreshSpotPanel();
        refreshRewardsPanel();
        refreshLearnPanel();
        refreshFavouritePanel();
    }

    private void onTopBarLeftClick(View v) {
        finish();
    }

    /**
     * Reached only from the wallet row's arrow; tapping the row body goes through onClick and
     * opens the wallet screen instead.
     */
    private void toggleWallet(View v) {
        walletOpen = !walletOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("walletIsOpen" + userId, walletOpen);
        refreshWalletPanel();
        PointReporter.getInstance().trackButtonClick("home_menu_wallet", "home_menu");
    }

    /**
     * Same steps as the wallet toggle; the history header's body opens the funds history tab
     * rather than toggling.
     */
    private void toggleHistory(View v) {
        historyOpen = !historyOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("historyIsOpen" + userId, historyOpen);
        refreshHistoryPanel();
        PointReporter.getInstance().trackButtonClick("home_menu_history", "home_menu");
    }

    /**
     * Collapsing trade hides the whole tradeContent layout in one step instead of hiding rows one
     * by one.
     */
    private void toggleTrade(View v) {
        tradeOpen = !tradeOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("tradeIsOpen" + userId, tradeOpen);
        refreshTradePanel();
        PointReporter.getInstance().trackButtonClick("home_menu_trade", "home_menu");
    }

    /**
     * Flips the flag that applyLoginState(false) forces to true for logged-out users; the new
     * value is still saved under the current user id key.
     */
    private void toggleDerivatives(View v) {
        derivativesOpen = !derivativesOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("derivativesIsOpen" + userId, derivativesOpen);
        refreshDerivativesPanel();
        PointReporter.getInstance().trackButtonClick("home_menu_derivative", "home_menu");
    }

    private void toggleSpot(View v) {
        spotOpen = !spotOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("spotIsOpen" + userId, spotOpen);
        refreshSpotPanel();
        PointReporter.getInstance().trackButtonClick("home_menu_spot", "home_menu");
    }

    /**
     * The rewards flag also controls tournaments, quest, referrals and, only when logged in, My
     * Rewards.
     */
    private void toggleRewards(View v) {
        rewardsOpen = !rewardsOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("rewardsHubIsOpen" + userId, rewardsOpen);
        refreshRewardsPanel();
        PointReporter.getInstance().trackButtonClick("home_menu_rewards", "home_menu");
    }

    private void toggleLearn(View v) {
        learnOpen = !learnOpen;
        PrefsRegistry.getDefaultPrefs().putFlag("learnIsOpen" + userId, learnOpen);
        refreshLearnPanel();
        PointReporter.getInstance().trackButtonClick("home_menu_learn", "home_menu");
    }

    /**
     * Assets and trade collapse a whole content layout, while the other sections hide their child
     * rows individually; every section swaps its header icon between expanded and collapsed.
     */
    public final void refreshAssetsPanel() {
        assetsContent.setVisibility(assetsOpen ? View.VISIBLE : View.GONE);
        assetsItem.setRightIcon(assetsOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
    }

    public final void refreshWalletPanel() {
        walletItem.setRightIcon(walletOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
        walletSpotItem.setVisibility(walletOpen ? View.VISIBLE : View.GONE);
        walletDerivativeItem.setVisibility(walletOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * The history header itself stays visible; only its four child rows follow historyOpen.
     */
    public final void refreshHistoryPanel() {
        historyFundsItem.setRightIcon(historyOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
        historyFiatItem.setVisibility(historyOpen ? View.VISIBLE : View.GONE);
        historyConvertItem.setVisibility(historyOpen ? View.VISIBLE : View.GONE);
        historySpotItem.setVisibility(historyOpen ? View.VISIBLE : View.GONE);
        historyDerivativeItem.setVisibility(historyOpen ? View.VISIBLE : View.GONE);
    }

    public final void refreshTradePanel() {
        tradeContent.setVisibility(tradeOpen ? View.VISIBLE : View.GONE);
        tradeItem.setRightIcon(tradeOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
    }

    /**
     * Sub-rows follow derivativesOpen; for logged-out users it is forced to true before the first
     * call, so they start expanded.
     */
    public final void refreshDerivativesPanel() {
        derivativesItem.setRightIcon(derivativesOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
        derivativeUsdtItem.setVisibility(derivativesOpen ? View.VISIBLE : View.GONE);
        derivativeUsdcItem.setVisibility(derivativesOpen ? View.VISIBLE : View.GONE);
        derivativeCoinItem.setVisibility(derivativesOpen ? View.VISIBLE : View.GONE);
    }

    public final void refreshSpotPanel() {
        spotItem.setRightIcon(spotOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
        spotUsdtItem.setVisibility(spotOpen ? View.VISIBLE : View.GONE);
        spotUsdcItem.setVisibility(spotOpen ? View.VISIBLE : View.GONE);
    }

    public final void refreshRewardsPanel() {
        rewardsHubItem.setRightIcon(rewardsOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
        tournamentsItem.setVisibility(rewardsOpen ? View.VISIBLE : View.GONE);
        questItem.setVisibility(rewardsOpen ? View.VISIBLE : View.GONE);
        // My Rewards also needs a logged-in user, so a logged-out user never sees it, even with
        // the section expanded.
        myRewardsItem.setVisibility(rewardsOpen && userLoggedIn?View.VISIBLE:View.GONE);
        referralsItem.setVisibility(rewardsOpen ? View.VISIBLE : View.GONE);

    }

    public final void refreshLearnPanel() {
        learnItem.setRightIcon(learnOpen ? ResourceIdsA.ic_menu_expanded : ResourceIdsA.ic_menu_collapsed);
        learnBlogItem.setVisibility(learnOpen ? View.VISIBLE : View.GONE);
        learnFaqItem.setVisibility(learnOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Same show and hide pattern, but its toggle is the row's main click in onClick rather than a
     * right-click listener.
     */
    public final void refreshFavouritePanel() {
        favorContainer.setVisibility(favouriteShown?View.VISIBLE:View.GONE);
        favouriteItem.setRightIcon(favouriteShown?ResourceIdsA.ic_menu_expanded:ResourceIdsA.ic_menu_collapsed);
    }

    /**
     * Runs once Google sign-out completes, successful or not, and then revokes the app's access;
     * the revoke result is not acted on.
     */
    public final void onGoogleSignOutDone(GoogleSignInClient gsc, Task<Void> task){
        gsc.revokeAccess().addOnCompleteListener(this, revokeTask -> {

        });
    }
    
    /**
     * Starts the server logout and the Google sign-out together, then schedules
     * PerformLogoutRunnable on logoutHandler for 3000 ms. If the server call fails, which only
     * dismisses the loading dialog, or never answers, the runnable calls logout() three seconds
     * later. If it succeeds first, the runnable is removed before it runs.
     */
    public final void onLogoutConfirmed(ActionDialog dialog) {
        requestLogout();
        signOutGoogle();

        // 若登出請求未在時限內完成，仍在本地登出
        logoutHandler.postDelayed(
                new PerformLogoutRunnable(HomeLeftMenuActivity.this),
                3000L);

    }

    /**
     * The options ask for email, ID token, server auth code and id, with the same client-id string
     * used for the token and the auth code. signOut completes asynchronously and passes the client
     * on to onGoogleSignOutDone for the revoke step.
     */
    public final void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(ResourceIds2.google_server_client_id))
                .requestServerAuthCode(getString(ResourceIds2.google_server_client_id))
                .requestId()
                .build();

        GoogleSignInClient gsc = GoogleSignIn.getClient(this, gso);

        gsc.signOut().addOnCompleteListener(this,
                (task) -> onGoogleSignOutDone(gsc, task)
        );
    }
    /**
     * The loading dialog stays up until one of the callbacks fires; the error path does nothing
     * else, so the delayed runnable is what finishes the logout.
     */
    public final void requestLogout() {
        showLoadingDialog();
        UserManagerProvider.getInstance().logoutOnServer(new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                // This clears everything queued on logoutHandler, including the pending
                // PerformLogoutRunnable, so logout() is not run a second time once the server call
                // has succeeded.
                logoutHandler.removeCallbacksAndMessages(null);
                dismissLoadingDialog();
                logout();
            }
        });
    }

    /**
     * Shows the market picker fragment in the product container. The container is made invisible,
     * the fragment replaced in with a fade transition, and the container shown again 300 ms later.
     * marketIndex comes from onClick: 1 and 2 for the USDT and USDC spot or derivative lists, 3
     * for COIN-M derivatives.
     */
    public void showProductPage(boolean isSpot, int marketIndex) {
        findViewById(R.id.layout_product_container).setVisibility(View.INVISIBLE);

        productFragment = new MarketFragment();
        Bundle bundleTemp = new Bundle();
        bundleTemp.putBoolean(ExtraKeys.isSpot, isSpot);
        bundleTemp.putInt(ExtraKeys.categoryIndex, marketIndex);
        productFragment.setArguments(bundleTemp);

        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.layout_product_container, productFragment);
        // commit() schedules the transaction rather than running it immediately, so the fragment
        // is still being attached when the listener below is set on it.
        fragmentTransaction.commit();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showProductContainer();
        }, 300L);

        // On a pick, the picker is removed first. A null product only closes the picker; a real
        // one closes this menu and opens the main tab on that symbol, as spot or derivative
        // depending on isSpot.
        productFragment.setSymbolChooseListener(new ProductItemCallback() {
            @Override
            public void onProduct(ProductItemModel product) {
                removeProductFragment(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {

                    }
                });
                if (product != null) {
                    finish();
                    UrlRouter.openMainTabSymbol(activityContext, product.symbol, isSpot);
                }
            }
        });
    }

    /**
     * The order is: mark logged out, hide the logged-in views, clear the stored user, post
     * UI_EVENT_LOGON_STATUS_CHANGE with FALSE, reset the currency to "USD", then close. Both the server-success path
     * and the delayed fallback end here.
     */
    public final void logout() {
        userLoggedIn = false;
        FirebaseManager.getInstance().logEvent("logout_initiated");
        hideLoggedOutItems();
        UserManagerProvider.getInstance().logout();
        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_LOGON_STATUS_CHANGE", Boolean.FALSE));
        ExchangeService.getInstance().setCurrency("USD");
        finish();
    }

    /**
     * hideLoggedOutItems() does nothing while userLoggedIn is true, so logout() must clear the flag
     * before calling it.
     */
    public final void hideLoggedOutItems() {
        if(userLoggedIn) {
            return;
        }
        // userLoggedIn is always false by this point because of the early return, so this always
        // hides the icon.
        topBar.getRightImageView().setVisibility(userLoggedIn ? View.VISIBLE : View.GONE);
        favouriteItem.setVisibility(View.GONE);
        applyLoginState(false);
        favouriteItem.setVisibility(View.GONE);
    }

    public final void showProductContainer() {
        findViewById(R.id.layout_product_container).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the container even when no fragment is attached, so it also acts as a plain close. The
     * listener is registered on the activity's fragment manager before the removal is committed,
     * and productFragment is cleared so onBackPressed no longer sees an open picker.
     */
    public void removeProductFragment(FragmentManager.OnBackStackChangedListener listener) {
        findViewById(R.id.layout_product_container).setVisibility(View.GONE);

        if (productFragment == null) {
            return;
        }
        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        if (listener != null) {
            fragmentManager.addOnBackStackChangedListener(listener);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .remove(productFragment);
        fragmentTransaction.commit();
        productFragment = null;
    }

    /**
     * Sends the scanned code to the server. A non-null reply opens ScanLoginActivity with the code
     * plus the region, IP and device from the reply; a null reply is ignored, and errors only show
     * a snackbar with the error message.
     */
    public final void scanLogin(String qrCode) {
        MessageManager.getInstance()
                .scanQrCode(qrCode, new RequestCallback<ScanLoginResp>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(ScanLoginResp result) {
                if(result == null) {
                    return;
                }
                ScanLoginActivity.launch(
                        HomeLeftMenuActivity.this,
                        qrCode,
                        result.region,
                        result.ip,
                        result.device);
            }
        });
    }

    /**
     * Called from the loader's onResult, and the empty view is looked up on each call. An empty
     * favourites list shows it: 0 items gives VISIBLE, 3 items gives GONE. The list is passed to
     * favorPage either way.
     */
    public void updateProductList() {
        emptyView = findViewById(R.id.view_empty);
        products = productSnapshot.products;
        emptyView.setVisibility(products.size() > 0 ? View.GONE : View.VISIBLE);
        favorPage.updateProducts(products);
    }

    /**
     * The onResult callback only shows the permission explanation dialog and launches nothing.
     * Only onAllGranted builds ScanOptions with the custom CaptureActivity and launches
     * scanLauncher, whose result callback then calls scanLogin.
     */
    public final void requestCameraScan() {
        PermissionRequest
                .create(this)
                .add(Manifest.permission.CAMERA)
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(List<String> permissions, boolean doNotAskAgain) {
                        DialogUtils.showPermissionDialog(
                                HomeLeftMenuActivity.this,
                                ResourceIds2.permission_dialog_title,
                                ResourceIds2.permission_dialog_message);
                    }

                    @Override
                    public void onAllGranted() {
                        ScanOptions options = new ScanOptions();
                        options.setCaptureActivity(CaptureActivity.class); // 设置自定义CaptureActivity
                        scanLauncher.launch(options);
                    }
                });

    }

    /**
     * Every finish, including those from logout and the fallback runnable, plays the exit
     * animation right after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ActivityAnim.EXIT_FROM, ActivityAnim.EXIT_TO);
    }

    /**
     * Back first closes an open and visible picker and keeps the menu open; only when no picker is
     * showing does it close the activity.
     */
    @Override
    public void onBackPressed() {
        if(productFragment != null && productFragment.isVisible()) {
            removeProductFragment(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {

                }
            });
            return;
        }
        super.onBackPressed();
    }

    // 統一處理所有子項目點擊
    @Override
    public void onClick(View v) {
        // Row clicks open screens and report a tracking event, while expanding and collapsing is
        // left to the right-click listeners, with favourites the one exception. Assets opens main
        // tab 4 for a logged-in user and the sign-up screen otherwise.
        if (v.getId() == R.id.menu_assets) {                  // Assets
            if(userLoggedIn) {
                openMainTab(activityContext, 4);
            } else {
                SignUpActivity.startFromSource(activityContext, 0);
            }
            PointReporter.getInstance().trackButtonClick("home_menu_assets_jump", "home_menu");
        } else if (v.getId() == R.id.menu_wallet) {           // wallet item
            // Wallet screen indices: 0 for the wallet row itself, 1 for spot, 2 for derivative.
            WalletActivity.start(activityContext, 0);
            PointReporter.getInstance().trackButtonClick("home_menu_wallet_jump", "home_menu");
        } else if (v.getId() == R.id.menu_hidden) {           // hidden item
            // no action
        } else if (v.getId() == R.id.menu_wallet_spot) {           // Spot Wallet
            WalletActivity.start(activityContext, 1);
            PointReporter.getInstance().trackButtonClick("home_menu_wallet_spot", "home_menu");
        } else if (v.getId() == R.id.menu_wallet_derivative) {           // Derivative Wallet
            WalletActivity.start(activityContext, 2);
            PointReporter.getInstance().trackButtonClick("home_menu_wallet_derivative", "home_menu");
        } else if (v.getId() == R.id.menu_buy_crypto) {           // buy cryptocurrency
            BuyCryptoActivity.start(activityContext);
            PointReporter.getInstance().trackButtonClick("home_menu_crypto", "home_menu");
        } else if (v.getId() == R.id.menu_history) {           // funds history
            FundsTabActivity.start(activityContext, 0); // 點擊跳轉到 Funds history tab
            PointReporter.getInstance().trackButtonClick("home_menu_history_jump", "home_menu");
        } else if (v.getId() == R.id.menu_history_fiat) {           // fiat history
            BuyCryptoOrderActivity.start(activityContext, 1);
            PointReporter.getInstance().trackButtonClick("home_menu_history_fiat", "home_menu");
        } else if (v.getId() == R.id.menu_history_convert) {           // convert history
            ConvertOrderActivity.start(activityContext, 1); // 點擊跳轉到 Convert history tab
            PointReporter.getInstance().trackButtonClick("home_menu_history_convert", "home_menu");
        } else if (v.getId() == R.id.menu_history_spot) {           // spot history
            SpotHistoryActivity.startWithIndex(activityContext, 1); // 點擊跳轉到 Spot history tab
            PointReporter.getInstance().trackButtonClick("home_menu_history_spot", "home_menu");
        } else if (v.getId() == R.id.menu_history_derivative) {           // derivative history
            ContractHistoryActivity.launch(activityContext, "", 0, 2, 3); // 點擊跳轉到 Derivative history tab

            PointReporter.getInstance().trackButtonClick("home_menu_history_derivative", "home_menu");
        } else if (v.getId() == R.id.menu_trade) {           // Trade
            // Trade and Derivatives both open main tab 2, while Spot below opens tab 3.
            openMainTab(activityContext, 2);
            PointReporter.getInstance().trackButtonClick("home_menu_trade_jump", "home_menu");
        } else if (v.getId() == R.id.menu_derivatives) {           // Derivatives
            openMainTab(activityContext, 2);
            PointReporter.getInstance().trackButtonClick("home_menu_derivative_jump", "home_menu");
        } else if (v.getId() == R.id.menu_market) {           // Market
            MarketsActivity.start(activityContext);
            PointReporter.getInstance().trackButtonClick("home_menu_market", "home_menu");
        } else if (v.getId() == R.id.menu_spot) {           // Spot
            openMainTab(activityContext, 3);
            PointReporter.getInstance().trackButtonClick("home_menu_spot", "home_menu");
        } else if (v.getId() == R.id.menu_spot_usdt) {           // Spot USDT
            // These five rows open the in-place picker instead of another activity; the second
            // argument picks the category: 1 USDT, 2 USDC, 3 COIN-M.
            showProductPage(true, 1);
            PointReporter.getInstance().trackButtonClick("home_menu_spot_usdt", "home_menu");
        } else if (v.getId() == R.id.menu_spot_usdc) {           // Spot USDC
            showProductPage(true, 2);
            PointReporter.getInstance().trackButtonClick("home_menu_spot_usdc", "home_menu");
        } else if (v.getId() == R.id.menu_derivative_usdt) {           // Derivative USDT
            showProductPage(false, 1);
            PointReporter.getInstance().trackButtonClick("home_menu_derivative_usdt", "home_menu");
        } else if (v.getId() == R.id.menu_derivative_usdc) {           // Derivative USDC
            showProductPage(false, 2);
            PointReporter.getInstance().trackButtonClick("home_menu_derivative_usdc", "home_menu");
        } else if (v.getId() == R.id.menu_derivative_coin) {           // Derivative COIN-M
            showProductPage(false, 3);
            PointReporter.getInstance().trackButtonClick("home_menu_derivative_coin", "home_menu");
        } else if (v.getId() == R.id.menu_convert) {           // Convert
            ConvertTabActivity.start(activityContext);
            PointReporter.getInstance().trackButtonClick("home_menu_convert", "home_menu");
        } else if (v.getId() == R.id.menu_rewards_hub) {           // Rewards Hub
            // Rewards Hub and Welcome Bonus open the same bonus URL and differ only in their
            // tracking id.
            WebViewActivity.startWithToken(activityContext, "", DomainConfig.getBonusUrl(), false, true);
            PointReporter.getInstance().trackButtonClick("home_menu_rewards_hub", "home_menu");
        } else if (v.getId() == R.id.menu_welcome_bonus) {           // Welcome Bonus
            WebViewActivity.startWithToken(activityContext, "", DomainConfig.getBonusUrl(), false, true);
            PointReporter.getInstance().trackButtonClick("home_menu_welcome_bonus", "home_menu");
        } else if (v.getId() == R.id.menu_quest) {           // Quest
            WebViewActivity.startWithToken(activityContext, "", DomainConfig.getQuestsUrl(), false, true);
            PointReporter.getInstance().trackButtonClick("home_menu_quest", "home_menu");
        } else if (v.getId() == R.id.menu_my_rewards) {           // My Rewards
            WebViewActivity.startWithToken(activityContext, "", DomainConfig.getRewardsUrl(), false, true);
            PointReporter.getInstance().trackButtonClick("home_menu_my_rewards", "home_menu");
        } else if (v.getId() == R.id.menu_tournaments) {           // Tournaments
            WebViewActivity.startWithToken(activityContext, "", DomainConfig.getTournamentsUrl(), false, true);
            PointReporter.getInstance().trackButtonClick("home_menu_tournaments", "home_menu");
        } else if (v.getId() == R.id.menu_referrals) {           // Referrals
            WebViewActivity.startWithToken(activityContext, "", DomainConfig.getReferralUrl(), false, true);
            PointReporter.getInstance().trackButtonClick("home_menu_referrals", "home_menu");
        } else if (v.getId() == R.id.menu_learn) {           // Learn
            BlogActivity.launch(activityContext);
            PointReporter.getInstance().trackButtonClick("home_menu_learn_jump", "home_menu");
        } else if (v.getId() == R.id.menu_learn_blog) {           // Blog
            BlogActivity.launch(activityContext);
            PointReporter.getInstance().trackButtonClick("home_menu_learn_blog", "home_menu");
        } else if (v.getId() == R.id.menu_learn_faq) {           // FAQ
            AskedQuestionsActivity.launch(activityContext);
            PointReporter.getInstance().trackButtonClick("home_menu_learn_faq", "home_menu");
        } else if (v.getId() == R.id.menu_favourite) {           // favourite
            // Favourites is the only section toggled by the row tap itself; its key is
            // "isShowFavourite" plus the user id, the one key that does not follow the "IsOpen"
            // pattern.
            favouriteShown = !favouriteShown;
            PrefsRegistry.getDefaultPrefs().putFlag("isShowFavourite"+userId, favouriteShown);
            refreshFavouritePanel();
            PointReporter.getInstance().trackButtonClick("home_menu_favourite", "home_menu");
        } else if (v.getId() == R.id.menu_service) {           // service/profile
            UrlRouter.openHelp(this);
            PointReporter.getInstance().trackButtonClick("profile_service", "profile");
        } else if (v.getId() == R.id.tv_logout) {           // logout
            PointReporter.getInstance().trackButtonClick("profile_logOut", "profile");
            Dialog dialog = new ActionDialog.ActionDialogBuilder(this)
                    .content(getString(ResourceIds2.logout_dialog_message))
                    .confirmText(getString(ResourceIds2.logout_dialog_confirm))
                    .confirmColor(ContextCompat.getColor(this, ColorRes.dialog_confirm))
                    .cancelColor(ContextCompat.getColor(this, ColorRes.dialog_cancel))
                    .cancelText(getString(ResourceIds2.logout_dialog_cancel))
                    .cancelListener(actionDialog ->{
                        onLogoutConfirmed(actionDialog);
                    }).build();

            // The window background colour is applied to the built dialog before it is shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, ColorRes.dialog_background)));
            dialog.show();
        } else if (v.getId() == R.id.menu_setting) {           // settings
            SettingActivity.launchAtTab(this, 0);
        } else if (v.getId() == R.id.menu_top_services) {           // top menu services
            TopMenuServices.start(this);
        } else if(v.getId() == R.id.menu_login) {           // login or scan
            // Logged out, this row goes to login with a cleared top; logged in, the same row
            // starts the QR scan login.
            if(!userLoggedIn) {
                LoginActivity.startLoginClearTop(this, 0);
                return;
            }
            requestCameraScan();
        } else if(v.getId() == R.id.menu_vip) {           // vip
            VipActivity.startVipActivity(this);
        } else if (v.getId() == R.id.layout_kyc_entry) {           // kyc entry
            // Opens settings at tab 3, the same target as openKycSettings; the settings row above
            // opens tab 0.
            SettingActivity.launchAtTab(this, 3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: activityContext, the toggle flags and the badge counts must all be set
        // before initViews reads them. The isRegistered check prevents a second register call,
        // which EventBus rejects.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_left_menu);
        // 加入左侧页面的进入动画
        overridePendingTransition(ActivityAnim.ENTER_FROM, ActivityAnim.ENTER_TO);

        activityContext = this;

        loadToggleStates();

        Intent intent = getIntent();
        if (intent != null) {
            // 從主頁傳過來的資料
            rewardsCount = intent.getIntExtra("rewards", 0);
            tournamentsCount = intent.getIntExtra("allTournaments", 0);
            // -1 when the extra is absent, unlike the field's initial 0.
            tabIndex = intent.getIntExtra("tabIndex", -1);
        }

        initViews();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending fallback logout so it cannot call logout() once the activity is
        // destroyed, then unregisters from EventBus.
        logoutHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe
    public void onMessageEvent(ProfileUpdateEvent event) {
        if(leftTopView != null) {
            leftTopView.refreshUserInfo();
        }
    }

    /**
     * True until the first onResume, so the first resume after creation skips the VIP reload.
     */
    public boolean firstResume = true;

    @Override
    public void onResume() {
        // Skipped entirely when logged out. KYC status and badge counts reload on every resume,
        // while the VIP info reloads only from the second resume on, when returning from another
        // screen.
        super.onResume();
        if(!userLoggedIn) {
            return;
        }

        loadKycStatus();
        loadSidebarCounts();

        if (firstResume) {
            // 第一次進入時，不需要重新獲取數據
            firstResume = false;
        } else {
            if (leftTopView != null) {
                // 從其他頁面返回時，重新獲取數據
                leftTopView.getVip();
            }
        }
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        // The event value must be a Boolean; it is unboxed directly. This updates only the views,
        // not userLoggedIn.
        if(event.name.equalsIgnoreCase("UI_EVENT_LOGON_STATUS_CHANGE")) {
            if(!(Boolean) event.data) {
                favouriteItem.setVisibility(View.GONE);
                applyLoginState(false);
            } else {
                favouriteItem.setVisibility(View.VISIBLE);
                applyLoginState(true);
            }
        }
    }

    /**
     * Only the logged-out case changes anything: it forces spot and derivatives open without
     * saving the flags, hides every wallet and history row, and shows market and spot. Called with
     * true it leaves the views unchanged. The forced flags only take effect once refreshSpotPanel
     * and refreshDerivativesPanel run.
     */
    public final void applyLoginState(boolean loggedIn) {

        if(!loggedIn) {
            derivativesOpen = true;
            spotOpen = true;
            walletItem.setVisibility(View.GONE);
            walletSpotItem.setVisibility(View.GONE);
            walletDerivativeItem.setVisibility(View.GONE);
            historyFundsItem.setVisibility(View.GONE);
            historyFiatItem.setVisibility(View.GONE);
            historyConvertItem.setVisibility(View.GONE);
            historySpotItem.setVisibility(View.GONE);
            historyDerivativeItem.setVisibility(View.GONE);
            marketItem.setVisibility(View.VISIBLE);
            spotItem.setVisibility(View.VISIBLE);
         }
    }

    /**
     * Reduces the KYC records to the highest verified level. An L1 record counts whatever its
     * status, L2 needs status PROCESSED and a current level below 2, and L3 with PROCESSED always
     * wins. Example: [L2 PROCESSED, L1 PENDING] gives level 2, because the L1 entry is skipped
     * once the level is already 2. Errors are ignored.
     */
    public final void loadKycStatus() {
        UserSettingManager.getInstance().getKycInfo(new RequestCallback<List<KycInfoData>>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(List<KycInfoData> result) {

                int kycLevel = 0;
                String kycName = "";
                for (int i = 0; i < result.size(); i++) {
                    KycInfoData kycInfoData = result.get(i);
                    // level and status are compared by calling equals on them, so each record must
                    // carry non-null values for both.
                    if (kycInfoData.level.equals("L1")) {
                        if (kycLevel < 1) {
                            kycLevel = 1;
                            kycName = getString(ResourceIds2.kyc_level_1);
                        }
                    } else if (kycInfoData.level.equals("L2")) {
                        if (kycInfoData.status.equals("PROCESSED") && kycLevel < 2) {
                            kycLevel = 2;
                            kycName = getString(ResourceIds2.kyc_level_2);
                        }
                    } else if (kycInfoData.level.equals("L3")) {
                        if (kycInfoData.status.equals("PROCESSED")) {
                            kycLevel = 3;
                            kycName = getString(ResourceIds2.kyc_level_3);
                        }
                    }
                }

                // With no level found, the entry row is hidden.
                if (kycLevel < 1) {
                    kycEntry.setVisibility(View.GONE);
                    kycEntry.setOnClickListener(v -> openKycSettings(v));
                }

                // The header text is the name that goes with the final level, set only when the
                // header view exists.
                if(leftTopView != null) {
                    leftTopView.setStatusText(kycName);
                }
            }
        });
    }

    private void openKycSettings(View v) {
        SettingActivity.launchAtTab(this, 3);
    }

    /**
     * Badge counts: rewards = Rewards + SurpriseDrop, tournaments = Upcoming + Joined + Live, with
     * each missing entry counting as 0. Example: Rewards 2, SurpriseDrop 1, Upcoming 1, Joined 0,
     * Live 4 gives badges 3 and 5. On error, the previous counts stay.
     */
    public final void loadSidebarCounts() {
        if (!userLoggedIn) return;
        MessageManager.getInstance().fetchRedNumbers(FeedTabLabels.ALL_TAB_NAMES, new RequestCallback<SidebarRes>() {
            @Override
            public void onError(DravadexException e) {
            }

            @Override
            public void onSuccess(SidebarRes result) {
        
                // Holds only the Rewards part until SurpriseDrop is added below.
                rewardsCount = result.Rewards == null ? 0 : result.Rewards.number;
                
                int surpriseDropCount = result.SurpriseDrop == null ? 0 : result.SurpriseDrop.number;
                int tournamentsUpcomingCount = result.TournamentsUpcoming == null ? 0 : result.TournamentsUpcoming.number;
                int tournamentsJoinedCount = result.TournamentsJoined == null ? 0 : result.TournamentsJoined.number;
                int tournamentsLiveCount = result.TournamentsLive == null ? 0 : result.TournamentsLive.number;
                tournamentsCount = tournamentsUpcomingCount + tournamentsJoinedCount + tournamentsLiveCount;

                rewardsCount = rewardsCount + surpriseDropCount;

                // 在這裡更新 UI，顯示 rewardsCount 與 tournamentsCount 數據
                if (topMenuView != null) {
                    topMenuView.updateBadges(rewardsCount, tournamentsCount);
                }

            }
        });
    }

    /**
     * Inner, non-static class, so onResult can write productSnapshot and call updateProductList on
     * the activity. The constructor passes the name and 800L to ThrottledTask.
     */
    public class ProductLoader extends ThrottledTask<ProductListData> {
        public ProductLoader() {
            super("MarketSpotLoader", 800L);
        }

        @Override
        public ProductListData doWork() {
            // The favourites returned by getFavoriteItems(true) are copied into a new list, so
            // later additions or removals on the returned list do not reach the snapshot.
            ArrayList<ProductItemModel> list = MarketListManager.getInstance().getFavoriteItems(true);
            ProductListData data = new ProductListData();
            data.products = new ArrayList<>(list);
            return data;
        }

        @Override
        public void onResult(ProductListData result) {
            productSnapshot = result;
            updateProductList();
        }
    }

    /**
     * Holder for one loader result; empty() gives the immutable empty list used as the starting
     * snapshot.
     */
    public static class ProductListData {
        public List<ProductItemModel> products;

        public static ProductListData empty() {
            ProductListData out = new ProductListData();
            out.products = Collections.emptyList();
            return out;
        }

        public ProductListData() {}
    }

    /**
     * Runs in onCreate before initViews. With no positive user id it returns early and every flag
     * keeps its field default. Otherwise each flag is read from its per-user key with the same
     * defaults as the fields; for example, user 42's wallet state comes from "walletIsOpen42".
     */
    public final void loadToggleStates() {
        userId = UserManagerProvider.getInstance().getUserStateInfo().userId;

        if(userId <= 0) return;

        assetsOpen = PrefsRegistry.getDefaultPrefs().getBoolean("assetsIsOpen" + userId, true);
        tradeOpen = PrefsRegistry.getDefaultPrefs().getBoolean("tradeIsOpen" + userId, true);
        walletOpen = PrefsRegistry.getDefaultPrefs().getBoolean("walletIsOpen" + userId, false);
        historyOpen = PrefsRegistry.getDefaultPrefs().getBoolean("historyIsOpen" + userId, false);
        derivativesOpen = PrefsRegistry.getDefaultPrefs().getBoolean("derivativesIsOpen" + userId, false);
        spotOpen = PrefsRegistry.getDefaultPrefs().getBoolean("spotIsOpen" + userId, false);
        rewardsOpen = PrefsRegistry.getDefaultPrefs().getBoolean("rewardsHubIsOpen" + userId, true);
        learnOpen = PrefsRegistry.getDefaultPrefs().getBoolean("learnIsOpen" + userId, true);
        favouriteShown = PrefsRegistry.getDefaultPrefs().getBoolean("isShowFavourite"+ userId,true);
    }

    /**
     * Callers in this class pass activityContext, so the else branch runs: MainTabActivity is
     * started with the tab index in the extra, and FLAG_ACTIVITY_CLEAR_TOP closes any activities
     * above an existing MainTabActivity in the task.
     */
    public void openMainTab(Context context, int tabIndex) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra(ExtraKeys.mainTabIndex, tabIndex);

        if (context instanceof MainTabActivity) {
            MainTabActivity activity = (MainTabActivity) context;
            activity.onNewIntent(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }


    }
}
