/*
 * Drives the home screen header: bindViews looks up its views, sets up the banner carousel and its
 * page indicators, wires the sign-up and login buttons, and shows either the logged-in assets
 * panel or the logged-out prompt. setLoggedIn later swaps between those two states, setVisible
 * pauses or resumes background refreshing, refresh reloads the embedded panels, and onScrolled
 * passes list positions to the top menu. It is also the rewards dialog's submit listener. The
 * loggedIn and visible flags are state shared by these methods.
 */
package app.home;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravadex.pro.manager.rewards.RewardsManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.home.assets.HomeAssetsView;
import com.dravadex.pro.ui.main.home.assets.HomeTopAdView;
import com.dravadex.pro.ui.main.home.topview.TopMenuView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import app.callback.RequestCallback;
import app.dialogs.RewardsDialog;
import app.home.banner.SpaceItemDecoration;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.util.DisplayUtils;
import ui2.ToastHelper;

public class HomeHeaderView implements RewardsDialog.SubmitListener {
    /**
     * Banner auto-scroll period of 7000 ms, which is seven seconds per page.
     */
    private static final long BANNER_INTERVAL_MILLISECONDS = 7000;
    private static final int BANNER_ROUND = 6;
    public final Activity activity;
    public boolean loggedIn;

    public RelativeLayout loggedOutLayout;
    public LinearLayout assetsLayout;
    public TextView signUpButton;
    public TextView loginButton;
    public TextView hintText;
    public TextView subtitleText;
    public TextView valueText;
    public TextView footerText;
    public View loginRow;
    public FrameLayout assetsContainer;
    public FrameLayout adContainer;
    public HomeAssetsView assetsView;
    public HomeTopAdView topAdView;
    public Banner banner;
    public View headerDivider;
    /**
     * When false, page changes leave the indicator dots untouched.
     */
    public boolean visible = true;
    public LinearLayout pageIndicatorLayout;
    public RewardsDialog dialog;
    public TopMenuView topMenuView;

    public HomeHeaderView(Activity activity, boolean loggedIn) {
        this.activity = activity;
        this.loggedIn = loggedIn;
    }

    /**
     * 首页领取头寸奖励
     */
    @Override
    public void onSubmit(int itemId, String symbol, String mode, String leverage) {
        // Sends the chosen item, symbol, mode and leverage to RewardsManager. An error shows the
        // server message as a toast. Success shows a fixed message and closes the dialog held in
        // the dialog field if it is still showing.
        RewardsManager.getInstance().pickUpPositionBonus(itemId, symbol, mode, leverage, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                ToastHelper.showInfoResId(StringIds.fc);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void bindViews(View view) {
        loggedOutLayout = view.findViewById(ResourceIds.Od);
        assetsLayout = view.findViewById(ResourceIds.Gb);
        signUpButton = view.findViewById(ResourceIds.Ws);
        loginButton = view.findViewById(ResourceIds.Rp);
        hintText = view.findViewById(ResourceIds.u0);
        subtitleText = view.findViewById(ResourceIds.Qn);
        valueText = view.findViewById(ResourceIds.en);
        footerText = view.findViewById(ResourceIds.Zp);
        loginRow = view.findViewById(ResourceIds.xw);
        assetsContainer = view.findViewById(ResourceIds.y4);
        adContainer = view.findViewById(ResourceIds.z4);
        banner = view.findViewById(ResourceIds.F4);
        headerDivider = view.findViewById(ResourceIds.O5);
        pageIndicatorLayout = view.findViewById(ResourceIds.fl);
        topMenuView = view.findViewById(ResourceIds.Cw);

        int premarketBannerMargin = DisplayUtils.dpToPxIn(15, activity);
        banner.addItemDecoration(new SpaceItemDecoration(premarketBannerMargin, premarketBannerMargin));
        banner.setLoopTime(BANNER_INTERVAL_MILLISECONDS);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Only the child whose index matches the selected page is marked. With three dots
                // and index 1, dot 1 is selected and dots 0 and 2 are cleared; an index past the
                // last child selects none.
                int len = pageIndicatorLayout.getChildCount();
                if (visible) {
                    for (int idx = 0; idx < len; idx++) {
                        pageIndicatorLayout.getChildAt(idx).setSelected(idx == index);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only an AppCompatActivity can be registered as the banner's lifecycle owner; with any
        // other activity this step is skipped.
        if (activity instanceof AppCompatActivity) {
            banner.addBannerLifecycleObserver((AppCompatActivity) activity);
        }
        banner.setBannerRound2(DisplayUtils.dpToPxIn(BANNER_ROUND, activity));
        signUpButton.setOnClickListener(HomeHeaderView.this::onSignUpClick);
        loginButton.setOnClickListener(HomeHeaderView.this::onLoginClick);

        // Same state switch as setLoggedIn, applied at bind time. When logged out, the assets view
        // is removed and dropped, so a fresh one is built on the next login.
        if (loggedIn) {
            loggedOutLayout.setVisibility(View.GONE);
            loginRow.setVisibility(View.GONE);
            if (assetsView == null) {
                assetsView = new HomeAssetsView(activity);
            }
            assetsContainer.addView(assetsView);
            assetsContainer.setVisibility(View.VISIBLE);
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loginRow.setVisibility(View.VISIBLE);
            assetsLayout.setVisibility(View.GONE);
            assetsContainer.removeAllViews();
            assetsView = null;
            assetsContainer.setVisibility(View.GONE);
            assetsContainer.setVisibility(View.GONE);
        }

        // topAdView is reused when present, but adding it to adContainer requires that it has no
        // parent, so bindViews is meant to run once per header.
        if (topAdView == null) {
            topAdView = new HomeTopAdView(activity);
        }
        adContainer.addView(topAdView);

        onLoggedInChanged(loggedIn);
    }

    /**
     * Both click handlers start their screen with source value 0 and then log a button-click event
     * tagged with the "home" page.
     */
    public final void onSignUpClick(View v) {
        SignUpActivity.startFromSource(activity, 0);
        PointReporter.getInstance().trackButtonClick("home_top_signup", "home");
    }

    public final void onLoginClick(View v) {
        LoginActivity.startLoginClearTop(activity, 0);
        PointReporter.getInstance().trackButtonClick("home_top_login", "home");
    }

    /**
     * Each panel is refreshed only if it exists; the top menu is refreshed only while logged in.
     */
    public void refresh() {
        if (assetsView != null) {
            assetsView.refreshIfVisible();
        }
        if (topAdView != null) {
            topAdView.refreshAds();
        }
        if (loggedIn) {
            if (topMenuView != null) {
                topMenuView.refresh();
            }
        }
    }

    /**
     * Stores the flag read by the indicator listener, and passes it to the assets view's refresh
     * switch and to the ad view's auto-refresh.
     */
    public void setVisible(boolean enabled) {
        this.visible = enabled;
        if (assetsView != null) {
            assetsView.setRefreshEnabled(enabled);
        }
        if (topAdView != null) {
            topAdView.setAutoRefresh(enabled);
        }
    }

    public void setLoggedIn(boolean value) {
        // Returning early on an unchanged value keeps the assets view from being added to its
        // container twice.
        if (value == this.loggedIn) {
            return;
        }
        this.loggedIn = value;
        if (this.loggedIn) {
            // loggedOutLayout stays null until bindViews runs. Before that, only the flag is
            // stored, and bindViews applies it later.
            if (loggedOutLayout != null) {
                loggedOutLayout.setVisibility(View.GONE);
                loginRow.setVisibility(View.GONE);
                if (assetsView == null) {
                    assetsView = new HomeAssetsView(activity);
                }
                assetsContainer.addView(assetsView);
                assetsContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (loggedOutLayout != null) {
                loggedOutLayout.setVisibility(View.VISIBLE);
                loginRow.setVisibility(View.VISIBLE);
                assetsLayout.setVisibility(View.GONE);
                assetsContainer.removeAllViews();
                assetsView = null;
                assetsContainer.setVisibility(View.GONE);
            }
        }

        onLoggedInChanged(this.loggedIn);
    }

    public final void onLoggedInChanged(boolean isLoggedIn) {
    }

    /**
     * Forwards the list's first fully visible and last visible positions to the top menu's badge
     * update, if that menu was found.
     */
    public void onScrolled(int firstCompletelyVisibleItemPosition, int lastVisibleItemPosition) {
        if (topMenuView != null) {
            topMenuView.updateBadges(firstCompletelyVisibleItemPosition, lastVisibleItemPosition);
        }
    }
}
