/*
 * Builds the home tab by binding header views, creating the header, favorites market,
 * latest-articles and banner helper components, registering on EventBus, and firing a batch of
 * loading requests when the view is set up. Login state is read once, when the fragment is
 * constructed, into loggedInAtCreation. That flag decides whether user requests are sent, which
 * header controls are shown and whether scan and sidebar clicks open the login screen. Request
 * callbacks write badge totals and the preferred tab into fields that the avatar click later
 * passes to the left menu. EventBus handlers cover pull-to-refresh, profile and login changes,
 * site messages and ticker updates, and they use views that initView binds.
 */
package ui.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.widget.NestedScrollView;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import dialogs.JsonMessageDialog;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.bean.home.ScanLoginResp;
import com.dravadex.pro.bean.home.SidebarRes;
import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.bean.social.UserRole;
import com.dravadex.pro.manager.FishCodeManager;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.ResourceManager;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.message.MessageEventModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.ScanLoginActivity;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;
import com.dravadex.pro.ui.main.home.search.HomeSearchActivity;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.setting.account.CaptureActivity;
import com.dravadex.pro.ui.sidebar.notification.NotificationTabActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.config.cache.TradingConfigCache;
import app.home.banner.HomeBannerController;
import app.home.latest.LatestArticlesCard;
import app.home.HomeHeaderView;
import app.home.market.HomeMarketPager;
import app.navigation.UrlRouter;
import app.net.HttpRequests;
import app.permission.PermissionCallback;
import app.permission.PermissionRequest;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.prefs.PrefsRegistry;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.tabs.FeedTabLabels;
import app.ui.DialogUtils;
import app.ui.ImageLoader;
import app.util.DisplayUtils;
import app.util.StringUtils;
import alert.UserManagerProvider;
import bean.ProfileUpdateEvent;
import bean.RefreshEvent;
import events.ForegroundEvent;
import event.UiEvent;
import compat.ColorUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import ui2.DravadexSnackbar;

import tabs.TabFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 Tab
 */
public class HomeTabFragment extends TabFragment implements View.OnClickListener {

    /**
     * Created in initView with the login flag. It receives visibility, pull-to-refresh, login
     * changes and the reward and tournament totals through onScrolled.
     */
    public HomeHeaderView headerView;
    /**
     * Receives favorite-symbol changes at any time, but receives 24h ticker events only while
     * isVisible2User is true.
     */
    public HomeMarketPager mFavorMarket;    // 自选行情组件
    public LatestArticlesCard latestArticles;
    /**
     * onShow is called on every accepted refreshHome. Indicators follow tab visibility, and the
     * adapter is reset on configuration change.
     */
    public HomeBannerController bannerController;

    public NestedScrollView scrollView;
    public SmartRefreshLayout refreshLayout;

    /**
     * Counts the banner TextViews added to vfMsgs. Flipping starts only once it exceeds 1, so a
     * single banner stays static. It is only ever incremented.
     */
    public int bannerCount = 0;
    /**
     * Holds announcements plus notifications from the last sidebar fetch, plus one for each
     * throttled site message received since then.
     */
    public int countMsg = 0;
    /**
     * Mirrors the last onUserVisibleChanged value. receiveMsgAndRefresh uses it to drop 24h ticker
     * events while the tab is hidden.
     */
    public boolean isVisible2User = false;
    /**
     * Evaluated by the field initializer at construction and never reassigned. A later login
     * change reaches headerView only, so every gate keyed on this flag keeps its original value.
     */
    public boolean loggedInAtCreation = UserManagerProvider.getInstance().isLoggedIn();

    /**
     * Timestamp of the last accepted refreshHome call. Calls within 500 ms of it are dropped.
     */
    public long lastRefreshTime = 0;

    /**
     * Keeps the last successfully parsed popup body. A failed parse leaves the previous value, or
     * null, in place.
     */
    public JSONObject welcomeBonusJson = null;
    /**
     * Sum of rewards and surprise drops from the last sidebar fetch. It is passed to the left menu
     * and to the header.
     */
    public int countReward = 0;
    /**
     * Sum of upcoming, joined and live tournaments from the last sidebar fetch.
     */
    public int countTournament = 0;
    /**
     * -1 means no preferred tab. Otherwise it holds the tab chosen by priority in
     * loadSidebarCounts and is forwarded to HomeLeftMenuActivity.
     */
    public int tabTarget = -1;
    public RelativeLayout notificationLayout;
    public RelativeLayout btnSidebar;
    public View searchBar;
    public View topView;
    public ImageView ivAvatar;
    public ImageView ivScan;
    public ImageView ivService;
    public TextView socialCountView;
    public TextView announcementCountView;

    // Banner
    public ViewFlipper vfMsgs;
    public TextView tvBannerTitle;
    public View bannerLayout;

    /**
     * Site messages arriving within 500 ms of the last counted one are not added to countMsg.
     */
    public long lastMsgTime = 0L;// 消息事件节流

    /**
     * Views are bound first because setupListeners, refreshHome and the visibility switches below
     * all dereference them. Changing this order would cause null dereferences.
     */
    @Override
    public void initView(View parentView) {
        ivScan = parentView.findViewById(ResourceIds.ivScan);
        ivService = parentView.findViewById(ResourceIds.ivService);
        notificationLayout = parentView.findViewById(ResourceIds.rlNotification);
        btnSidebar = findView(ResourceIds.rlSidebar);

        ivAvatar = parentView.findViewById(ResourceIds.ivAvatar);
        searchBar = parentView.findViewById(ResourceIds.searchBar);

        bannerLayout = parentView.findViewById(ResourceIds.paidSeatsContainer);

        scrollView = parentView.findViewById(ResourceIds.scrollView);
        refreshLayout = parentView.findViewById(ResourceIds.refreshLayout);
        topView = parentView.findViewById(ResourceIds.topView);

        socialCountView = parentView.findViewById(ResourceIds.tvSocialCount);
        announcementCountView = parentView.findViewById(ResourceIds.tvAnnouncementCount);
        vfMsgs = findView(ResourceIds.blueprintSideNav);
        tvBannerTitle = findView(ResourceIds.jaIndicator);

        // All four helper components bind to the same parentView. The header gets the
        // creation-time login flag, not a live value.
        headerView = new HomeHeaderView(getActivity(), loggedInAtCreation);
        headerView.bindViews(parentView);
        mFavorMarket = new HomeMarketPager(getActivity());
        mFavorMarket.initView(parentView);
        latestArticles = new LatestArticlesCard(getActivity());
        latestArticles.bindViews(parentView);
        bannerController = new HomeBannerController(getActivity());
        bannerController.bindView(parentView);

        // header 客服
        ivService.setOnClickListener(v -> onServiceClick(v));

        // header 公告消息
        notificationLayout.setOnClickListener(v -> onNotificationClick(v));

        // EventBus throws if an already registered subscriber registers again, so the check guards
        // against that. onDestroyView unregisters, which lets a recreated view register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 调取刷新首页相关接口
        refreshHome();

        // Besides wiring clicks, this also calls latestArticles.refresh, so the article card
        // starts loading here.
        setupListeners();

        loadEmergencyBanner();

        loadFiatCurrencies();

        // For a logged-in user, the welcome bonus check is posted 500 ms later on the current
        // thread's looper, after the other requests above have been sent.
        if (loggedInAtCreation) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    fetchWelcomeBonus();
                }
            }, 500L);

            // Logged-in users get the sidebar and notification controls and no scan icon. Guests
            // get the reverse.
            ivScan.setVisibility(View.GONE);
            btnSidebar.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            ivScan.setVisibility(View.VISIBLE);

            notificationLayout.setVisibility(View.GONE);
            btnSidebar.setVisibility(View.GONE);
        }
    }

    /**
     * Each time the tab becomes visible, badge counts are reloaded, and the new state is then
     * pushed to each helper. The null checks let this run before initView has created them.
     */
    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        if (isVisible) {
            loadSidebarCounts();
        }

        this.isVisible2User = isVisible;

        if (mFavorMarket != null) {
            mFavorMarket.setUserVisible(isVisible);
        }

        if (bannerController != null) {
            bannerController.setIndicatorsEnabled(isVisible);
        }

        if (headerView != null) {
            headerView.setVisible(isVisible);
        }
    }

    @Override
    public void handleIntent(Intent data) {
    }

    /**
     * Example: an accepted call at t=10,000 followed by a call at t=10,300 gives a difference of
     * 300 < 500, so the second call is dropped; a call at t=10,600 is accepted. Since
     * lastRefreshTime starts at 0, the first call always passes.
     */
    public final void refreshHome() {
        if (System.currentTimeMillis() - lastRefreshTime < 500L) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();

        // Runs for guests too, because it comes before the login check below.
        if (bannerController != null)
            bannerController.onShow();

        // loggedInAtCreation is read from isLoggedIn() once, when the fragment is constructed. When it
        // is false, only the default avatar is set and none of the user requests below are sent.
        if (!loggedInAtCreation) {
            ivAvatar.setImageResource(ResourceIdsA.defaultAvatar);
            return;
        }

        // These five requests are sent without waiting for one another. Each callback updates only
        // its own state, so their order of completion does not matter.
        loadSocialRoles();
        loadAntiCode();
        loadUserCurrency();
        loadUserInfo();
        loadVipLevels();
    }

    /**
     * The only lasting effect happens in parseData, which writes the raw response to
     * KEY_VIP_LEVEL_JSON in default prefs. An empty body leaves the stored value unchanged, and
     * both onSuccess and onError do nothing.
     */
    public final void loadVipLevels() {
        final String url = DomainConfig.resolveApiUrl("service-user-manage/vip/public/levels");
        HttpRequests.get(url, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(String data, int errCode) {
            }

            @Override
            public String parseData(String data) {
                if (!data.isEmpty()) {
                    PrefsRegistry.getDefaultPrefs()
                            .putString("KEY_VIP_LEVEL_JSON", data);
                }
                return data;
            }
        });
    }

    /**
     * Adds one banner line for each row whose listed window contains the current time, with both
     * bounds exclusive. Example: listedTime=1000, expiredTime=2000, now=1500 is shown; now=2000 is
     * skipped.
     */
    public final void loadEmergencyBanner() {
        MessageManager.getInstance().fetchHomeBanner("EMERGENCY_ANNOUNCEMENT", new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(HomeBannerResp response) {
                if (response == null || response.rows == null || response.rows.isEmpty())
                    return;
                for (int i = 0; i < response.rows.size(); i++) {
                    HomeBannerResp.THomeBannerItem item = response.rows.get(i);
                    // The clock is read again for each row, so every item is checked against the
                    // time at which it is visited.
                    long curTs = System.currentTimeMillis();
                    if (curTs > item.listedTime && curTs < item.expiredTime) {
                        addBannerView(item.content, item.actionType, item.actionContent);
                        // The layout is made visible only when at least one row qualifies.
                        // Otherwise it keeps the visibility it was inflated with.
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds a single-line TextView ending in an ellipsis. A click opens a web view only for
     * actionType OpenUrl with a non-blank target, using the content as its title, while every
     * click is tracked.
     */
    public final void addBannerView(final String content, final String actionType, final String actionContent) {
        // A detached fragment returns here without adding a view or incrementing bannerCount.
        if (getContext() == null)
            return;

        final TextView tv = new TextView(getContext());
        tv.setText(content);
        tv.setTextColor(ColorUtil.getColor(getContext(), ColorRes.bannerText));
        tv.setTextSize(12);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("OpenUrl".equals(actionType) && !StringUtils.isBlank(actionContent)) {
                    WebViewActivity.start(getContext(), content, actionContent);
                }
                PointReporter.getInstance().trackButtonClick("home_tip", "home");
            }
        });

        // The count is incremented before the check. The first banner makes it 1, so nothing
        // flips; the second makes it 2 and starts flipping.
        bannerCount++;
        vfMsgs.addView(tv);
        if (bannerCount > 1)
            vfMsgs.startFlipping();
    }


    /**
     * Both callbacks are empty, so whatever this request achieves happens inside
     * TradingConfigCache itself.
     */
    public final void loadFiatCurrencies() {
        TradingConfigCache.getInstance().fetchFiatSymbols("FIAT_CURRENCIES", new RequestCallback<String>() {
            @Override
            public void onError(DravadexException err) {

            }

            @Override
            public void onSuccess(String ret) {

            }
        });
    }

    /**
     * A non-empty currency from the user's settings is pushed to ExchangeService. A null entity,
     * an empty currency or an error leaves the current currency as it is.
     */
    public void loadUserCurrency() {
        UserSettingManager.getInstance().fetchUserSwitch(new RequestCallback<UserSwitchEntity>() {
            @Override
            public void onError(DravadexException error) {
                String errMsg = error.errorMsg;
            }

            @Override
            public void onSuccess(UserSwitchEntity switchEntity) {
                if (switchEntity != null && !TextUtils.isEmpty(switchEntity.getCurrency()))
                    ExchangeService.getInstance().setCurrency(switchEntity.getCurrency());

            }
        });
    }

    /**
     * Sets the creator, assistant and sysadmin flags from the returned role list. For assistants
     * it also saves the first assigned channel id.
     */
    private void loadSocialRoles() {
        SocialManager.getInstance().getRoleTypes(new RequestCallback<UserRole>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(UserRole result) {
                List<String> roleTypes = result.getRoleTypes();
                // An empty list returns before the setters run, so flags from an earlier call are
                // not cleared.
                if (roleTypes.isEmpty()) {
                    return;
                }

                SocialManager.getInstance().setCreator(roleTypes.contains("Creator"));
                SocialManager.getInstance().setAssistant(roleTypes.contains("Assistant"));
                SocialManager.getInstance().setSysadmin(roleTypes.contains("SysAdmin"));

                if (roleTypes.contains("Assistant")) {
                    List<String> ids = result.getAssChannelIds();
                    if (ids == null || ids.isEmpty()) {
                        return;
                    }

                    // Only the first channel id is kept, even when several are returned.
                    String assChannelId = ids.get(0);
                    SocialManager.getInstance().saveAssistantId(assChannelId);
                }

            }
        });
    }

    /**
     * Fetches the anti-phishing code, writes it into the cached UserStateInfo and stores that
     * object back through setUserState. Unlike most loaders here, a failure is shown to the user
     * as an error snackbar.
     */
    private void loadAntiCode() {
        FishCodeManager.getInstance().getFishCode(new RequestCallback<String>() {
            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }

            @Override
            public void onSuccess(String fishCode) {
                UserStateInfo userInfo = UserManagerProvider.getInstance().getUserStateInfo();
                userInfo.antiCode = fishCode;
                UserManagerProvider.getInstance().setUserState(userInfo);
            }
        });
    }

    /**
     * A null value occurs when the popup body has no object under the show key, and in that case
     * no dialog appears.
     */
    public final void showWelcomeDialog(JSONObject welcome) {
        if (welcome != null) {
            new JsonMessageDialog(getActivity(), welcome).show();
        }
    }

    /**
     * 下拉刷新
     */
    public final void onRefresh(RefreshLayout layout) {
        // refreshHome is throttled, so a pull within 500 ms of another refresh skips the user
        // requests. The badge, market and article reloads below still run every time.
        refreshHome();
        loadSidebarCounts();
        MarketInfoCache.getInstance().refreshAll();

        latestArticles.refresh();

        // The indicator closes after a fixed 1000 ms, whether or not the requests have finished.
        layout.finishRefresh(1000);
        if (headerView != null)  headerView.refresh();
    }

    /**
     * Avatar, scan, search and sidebar clicks all go to onClick, and a pull gesture goes to
     * onRefresh.
     */
    private void setupListeners() {
        ivAvatar.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        btnSidebar.setOnClickListener(this);
        if (latestArticles != null) {
            latestArticles.refresh();
        }

        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
    }

    /**
     * 首页侧滑获取消息红点数字
     */
    private void loadSidebarCounts() {
        // For guests nothing is fetched, so badge views and counts keep their current values.
        if (!loggedInAtCreation)
            return;

        MessageManager.getInstance().fetchRedNumbers(FeedTabLabels.ALL_TAB_NAMES, new RequestCallback<SidebarRes>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(SidebarRes counts) {
                countReward = counts.Rewards == null ? 0 : counts.Rewards.number;
                int rewards = counts.Rewards == null ? 0 : counts.Rewards.number;
                int announcements = counts.Announcements == null ? 0 : counts.Announcements.number;
                int notifications = counts.Notifications == null ? 0 : counts.Notifications.number;
                int socialComments = counts.SocialExclusiveComments == null ? 0 : counts.SocialExclusiveComments.number;
                int socialFeeds = counts.SocialExclusiveFeeds == null ? 0 : counts.SocialExclusiveFeeds.number;
                int surpriseDrops = counts.SurpriseDrop == null ? 0 : counts.SurpriseDrop.number;
                int upcoming = counts.TournamentsUpcoming == null ? 0 : counts.TournamentsUpcoming.number;
                int joined = counts.TournamentsJoined == null ? 0 : counts.TournamentsJoined.number;
                int live = counts.TournamentsLive == null ? 0 : counts.TournamentsLive.number;

                // Example: upcoming=1, joined=2, live=0 gives countTournament=3.
                countTournament = upcoming + joined + live;

                countReward = rewards + surpriseDrops;

                countMsg = announcements + notifications;// 公告 和 通知
                // Example: countMsg=12 shows "9+", countMsg=4 shows "4", and 0 hides the badge.
                // The social badge below follows the same rule.
                if (countMsg > 0) {
                    announcementCountView.setVisibility(View.VISIBLE);
                    announcementCountView.setText(countMsg > 9 ? "9+" : countMsg + "");
                } else {
                    announcementCountView.setVisibility(View.GONE);
                }

                int countSocial = socialComments + socialFeeds;// 社交
                if (countSocial > 0) {
                    socialCountView.setVisibility(View.VISIBLE);
                    socialCountView.setText(countSocial > 9 ? "9+" : countSocial + "");
                } else {
                    socialCountView.setVisibility(View.GONE);
                }

                // The reward and tournament totals reach the header through onScrolled.
                if (headerView != null)
                    headerView.onScrolled(countReward, countTournament);

                // Priority order is announcements, notifications, rewards, social comments, then
                // social feeds. Example: 0 announcements, 0 notifications, 2 rewards and 5 social
                // comments gives tabTarget=3. The values 2 and 4 are never chosen here.
                if (announcements > 0) {
                    // 公告
                    tabTarget = 0;
                } else if (notifications > 0) {
                    // 通知
                    tabTarget = 1;
                } else if (rewards + surpriseDrops > 0) {
                    // 奖励
                    tabTarget = 3;
                } else if (socialComments > 0) {
                    // 社交消息
                    tabTarget = 6;
                } else if (socialFeeds > 0) {
                    // 动态
                    tabTarget = 5;
                } else {
                    tabTarget = -1;
                }
            }
        });
    }


    /**
     * Loads the cached avatar path, resolved to a full image URL, into ivAvatar as a cropped
     * image. Nothing happens while the fragment is detached.
     */
    public final void loadAvatar() {
        if (getContext() == null)
            return;

        UserStateInfo userInfo = UserManagerProvider.getInstance().getUserStateInfo();
        ImageLoader.loadCroppedImage(getContext(), DomainConfig.resolveImageUrl(userInfo.avatar), ivAvatar);
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        // The cached state is captured before the request. The avatar is drawn from the cache
        // right away and is redrawn only when the fetched userId differs from that snapshot.
        final UserStateInfo cachedState = UserManagerProvider.getInstance().getUserStateInfo();
        loadAvatar();
        UserManagerProvider.getInstance().getUserInfo(new RequestCallback<TUserInfo>() {
            @Override
            public void onError(DravadexException error) {
                String err = error.errorMsg;
            }

            @Override
            public void onSuccess(TUserInfo fetched) {
                if (cachedState.userId != fetched.userId)
                    loadAvatar();
            }
        });
    }

    /**
     * 首页滚动到顶部
     */
    public final void scrollToTop() {
        // Animates scrollY from its current value to 0 over 300 ms.
        if (scrollView != null)
            ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(300).start();
    }


    /**
     * 打开扫码
     */
    private void startScan() {
        // The scanner is launched through scanLauncher only from onAllGranted. onResult shows the
        // camera permission explanation dialog.
        PermissionRequest.create(getContext())
                .add(Manifest.permission.CAMERA)
                .request(new PermissionCallback() {
                    @Override
                    public void onResult(List<String> permission, boolean allGranted) {
                        DialogUtils.showPermissionDialog(getContext(), ResourceIds2.permissionTitle, ResourceIds2.cameraPermissionTip);
                    }

                    @Override
                    public void onAllGranted() {
                        ScanOptions opt = new ScanOptions();
                        opt.setCaptureActivity(CaptureActivity.class);
                        scanLauncher.launch(opt);
                    }
                });

    }

    /**
     * Fetches the bonus show key, then reads the popup body from prefs. When the body is blank,
     * resources are synced first and then read again. The object stored under the show key becomes
     * the dialog. The detachment check runs only here, before the request is sent.
     */
    public final void fetchWelcomeBonus() {
        if (getActivity() == null) {
            return;
        }

        UserManagerProvider.getInstance().fetchBonusPromptType(new RequestCallback<String>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(String showKey) {
                // A cached body is used directly, and a resource sync happens only when the body
                // is blank.
                String popupJson = PrefsRegistry.getDefaultPrefs().getString("bonus_reminder_popup_body", "");
                if (StringUtils.isBlank(popupJson)) {
                    ResourceManager.getInstance().syncResources(new RequestCallback<Boolean>() {
                        @Override
                        public void onError(DravadexException error) {
                        }

                        @Override
                        public void onSuccess(Boolean ret) {
                            String popup = PrefsRegistry.getDefaultPrefs().getString("bonus_reminder_popup_body", "");
                            try {
                                // If parsing fails, welcomeBonusJson keeps its previous value, so
                                // the null check below only stops the flow when nothing has ever
                                // parsed.
                                welcomeBonusJson = new JSONObject(popup);
                            } catch (JSONException e) {
                                PointReporter.getInstance().trackError("HomeTabFragment.welcomeBonus", "parse error", e.getMessage());
                            }
                            if (welcomeBonusJson == null) {
                                return;
                            }

                            JSONObject welcome = welcomeBonusJson.optJSONObject(showKey);
                            showWelcomeDialog(welcome);
                        }
                    });
                } else {
                    try {
                        welcomeBonusJson = new JSONObject(popupJson);
                    } catch (JSONException e) {
                        PointReporter.getInstance().trackError("HomeTabFragment.welcomeBonus", "parse error2", e.getMessage());
                    }
                    if (welcomeBonusJson != null) {
                        JSONObject welcome = welcomeBonusJson.optJSONObject(showKey);
                        showWelcomeDialog(welcome);
                    }
                }
            }
        });
    }

    // 扫描二维码，进行校验
    public ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(),
            new ActivityResultCallback<ScanIntentResult>() {
                // The launcher is registered in a field initializer, which satisfies the rule that
                // registerForActivityResult must be called before the fragment is created.
                @Override
                public void onActivityResult(ScanIntentResult result) {
                    // Null contents mean no code came back: the original intent tells a plain
                    // cancel apart from a missing camera permission, and both cases are only
                    // logged.
                    if (result.getContents() == null) {
                        Intent originalIntent = result.getOriginalIntent();
                        if (originalIntent == null) {
                            getLogger().debug("scan cancelled");
                        } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                            getLogger().debug("scan missing permission");
                        }
                    } else {
                        String scanCode = result.getContents();
                        getLogger().debug("scan result: %s", scanCode);
                        // A non-null but empty scan is ignored and never sent to the server.
                        if (!TextUtils.isEmpty(scanCode)) {
                            HomeTabFragment.this.loginByScanCode(scanCode);
                        }
                    }
                }

            });

    /**
     * Sends the scanned code to the server. On success it opens ScanLoginActivity with the code
     * and the region, IP and device from the response. A null response does nothing, and an error
     * shows a snackbar.
     */
    private void loginByScanCode(String scanCode) {
        MessageManager.getInstance().scanQrCode(scanCode, new RequestCallback<ScanLoginResp>() {
            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }

            @Override
            public void onSuccess(ScanLoginResp scanResp) {
                if (scanResp == null) {
                    return;
                }

                ScanLoginActivity.launch(getContext(), scanCode, scanResp.region, scanResp.ip, scanResp.device);
            }

        });
    }

    /**
     * 点消息图标
     */
    private void onNotificationClick(View v) {
        NotificationTabActivity.launch(getContext());
    }

    /**
     * 点客服图标
     */
    private void onServiceClick(View v) {
        UrlRouter.openHelp(getContext());
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. It refetches all trading
     * configs and reports the foreground event.
     */
    @Subscribe
    public void onAppForeground(ForegroundEvent event) {
        TradingConfigCache.getInstance().fetchAllConfigs();

        PointReporter.getInstance().trackAppForeground();
    }

    /**
     * Dispatches clicks by view id. Scan and sidebar open the login screen, clearing the top of
     * the stack, when the creation-time flag is false. The avatar passes the counts and tab from
     * the last sidebar fetch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.ivAvatar) {
            // 头像侧边栏
            HomeLeftMenuActivity.launchWithRewards(getActivity(), countReward, countTournament, tabTarget);
            PointReporter.getInstance().trackButtonClick("home_left_menu", "home");
        } else if (v.getId() == ResourceIds.searchBar) {
            // 搜索
            HomeSearchActivity.launch(getActivity());
            PointReporter.getInstance().trackButtonClick("home_top_search", "home");
        } else if (v.getId() == ResourceIds.ivScan) {
            // 扫码
            if (!loggedInAtCreation) {
                LoginActivity.startLoginClearTop(getContext(), 0);
                return;
            }
            startScan();
            PointReporter.getInstance().trackButtonClick("home_top_scan", "home");
        } else if (v.getId() == ResourceIds.hotMarket) {
            PointReporter.getInstance().trackButtonClick("home_hot_market", "home");
            UrlRouter.openMainTabInner(getActivity(), 1, 2);
        } else if (v.getId() == ResourceIds.rlSidebar) {
            if (!loggedInAtCreation) {
                LoginActivity.startLoginClearTop(getContext(), 0);
                return;
            }
            SocialTabActivity.start(getContext());
            PointReporter.getInstance().trackButtonClick("home_top_sidebar", "home");
        }
    }

    /**
     * The cached screen size is refreshed before the banner adapter is reset, so the reset sees
     * the new dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 缓存宽度
        DisplayUtils.cacheScreenSize(getContext());

        if (bannerController != null) {
            bannerController.resetAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the guarded registration in initView, so a recreated view
        // can register again.
        super.onDestroyView();
        //注销eventbus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Subscribe
    public void onMessageEvent(ProfileUpdateEvent event) {
        loadAvatar();
    }

    /**
     * Delivered on the main thread. It is ignored while a refresh is in progress. Otherwise the
     * view scrolls to the top and autoRefresh triggers onRefresh through the listener set in
     * setupListeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        if (refreshLayout == null || refreshLayout.isRefreshing()) {
            return;
        }
        if (null != scrollView) {
            scrollView.smoothScrollTo(0, 0);
        }
        refreshLayout.autoRefresh(100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onTopicEvent(MessageEventModel res) {
    }

    /**
     * UiEvent also reaches receiveMsgAndRefresh, so each event goes to both handlers. Here only
     * the header learns the new login state, and for this event data must be a Boolean.
     */
    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("UI_EVENT_LOGON_STATUS_CHANGE")) {
            boolean logon = (boolean) event.data;

            if (headerView != null) {
                headerView.setLoggedIn(logon);
            }
        }
    }

    /**
     * Delivered on the main thread and handles several event names by exact, case-insensitive
     * match. The 24h check at the end runs independently of the if-else chain.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsgAndRefresh(final UiEvent msg) {
        if (msg.name.equalsIgnoreCase("UI_EVENT_MAIN_TAB_DOUBLE_CLICK") || msg.name.equalsIgnoreCase("UI_EVENT_MAIN_TAB_RECLICK")) {
            int index = (int) msg.data;
            // Only index 0 scrolls this tab back to the top.
            if (index == 0) {
                scrollToTop();
            }
        } else if (msg.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
            if (mFavorMarket != null) {
                mFavorMarket.onTickerEvent(msg);
            }
        } else if (msg.name.equalsIgnoreCase("UI_EVENT_SERVICE_MSG")) {
            MessageEventModel message = (MessageEventModel) msg.data;
            // Example: with lastMsgTime=0, messages at t=1000, 1200 and 1700 are counted, dropped
            // (a 200 ms gap) and counted (a 700 ms gap). This path caps the badge text at "99+",
            // while loadSidebarCounts uses "9+".
            if (message != null && message.method.equals("UserSiteMessage")) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long currentTs = System.currentTimeMillis();
                        if (currentTs - lastMsgTime > 500L) {
                            lastMsgTime = currentTs;
                            countMsg += 1;
                            announcementCountView.setVisibility(View.VISIBLE);
                            announcementCountView.setText(countMsg > 99 ? "99+" : countMsg + "");
                        }
                    }
                });
            }
        } else if (msg.name.equalsIgnoreCase("UI_EVENT_SHOW_NOTIFICATIONS")) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // Spot and perpetual 24h tickers reach the market pager only while the tab is visible,
        // unlike favorite-symbol changes, which are always forwarded.
        if (isVisible2User && (msg.name.equalsIgnoreCase("_ui_event_spot_24h_") || msg.name.equalsIgnoreCase("_ui_event_perp_24h_"))) {
            if (mFavorMarket != null) {
                mFavorMarket.onTickerEvent(msg);
            }
        }
    }

    /**
     * The layout this returns must contain every id that initView and the helper components look
     * up.
     */
    @Override
    public int getLayoutId() {
        return ResourceIdsB.fragmentHomeTab;
    }
}
