/*
 * Shows the user's identity-verification tiers in a settings tab. It fetches one record per level
 * from UserSettingManager, writes each level's daily and monthly limits, and restyles the second-
 * and third-level icons and action buttons by status. The highest level reached sets how many ring
 * segments are filled, which summary text appears, and a Firebase analytics event. Tapping a tier
 * button asks the server for an access token for that tier and launches the SNS mobile SDK with
 * it; a token-expiry handler fetches replacement tokens on demand. l2Status and l3Status carry the
 * last fetched statuses to the click handlers.
 */
package com.dravadex.pro.ui.setting.kyc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.setting.IdentityTokenData;
import com.dravadex.pro.bean.setting.KycInfoData;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.setting.BaseSettingTab;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ixrevan.sns.core.SNSMobileSDK;
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler;
import com.ixrevan.sns.core.data.model.SNSInitConfig;
import com.ixrevan.sns.core.data.model.SNSInvalidParametersException;

import app.firebase.FirebaseManager;
import app.resources.ColorRes;
import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;
import app.callback.RequestCallback;
import app.util.DisplayUtils;
import app.util.StringUtils;

import ui2.LoadingDialog;
import ui2.ToastHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import alert.UserManagerProvider;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * A View-based tab rather than a fragment: both constructors inflate the layout into this view and
 * then call initViews, which also starts the first status fetch.
 */
public class IdentityVerificationFragment extends BaseSettingTab {
    /**
     * Read from getContext() after inflation; used for colors, the loading dialog and, cast to
     * Activity, the SDK builder.
     */
    public Context context;
    /**
     * Non-null only while a dialog created by showLoading has not yet been dismissed;
     * dismissLoading clears it so the next showLoading builds a fresh one.
     */
    public LoadingDialog kycLoadingDialog;
    public ThreeSegmentRingView progressRing;
    public TextView l1DailyLimitText;
    public TextView l1MonthlyLimitText;
    public LinearLayout l1StatusLayout;
    public LinearLayout l2StatusLayout;
    public LinearLayout l3StatusLayout;

    public TextView titleText;
    public ImageView l2Icon;
    public ImageView l2IconSecondary;
    public TextView l2DailyLimitText;
    public TextView l2MonthlyLimitText;
    public TextView l2ActionButton;
    public LinearLayout l3PendingLayout;
    public TextView l2StatusText;
    public ImageView l3Icon;
    public TextView l3DailyLimitText;
    public TextView l3MonthlyLimitText;
    public TextView l3ActionButton;
    public TextView summaryText;
    public TextView l2ActionText;
    public TextView l1StatusText;
    public TextView l3StatusText;


    /**
     * Last status strings received for L2 and L3; empty until the first successful fetch, so a tap
     * before then never matches FINAL and goes on to request a token.
     */
    public String l2Status = "";
    public String l3Status = "";
    public SmartRefreshLayout refreshLayout;

    public IdentityVerificationFragment(Context context) {
        super(context);
        inflate(context, LayoutRes.identityVerification, this);
        this.context = getContext();
        initViews();
    }

    public IdentityVerificationFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, LayoutRes.identityVerification, this);
        this.context = getContext();
        initViews();
    }

    private void initViews() {
        // 初始化图形化视图
        progressRing = findViewById(ResourceIds.progressRing);
        // 使用findViewById初始化视图
        l1DailyLimitText = findViewById(ResourceIds.l1DailyLimit);
        l1MonthlyLimitText = findViewById(ResourceIds.l1MonthlyLimit);
        l1StatusLayout = findViewById(ResourceIds.l1StatusLayout);
        l2StatusLayout = findViewById(ResourceIds.l2StatusLayout);
        l3StatusLayout = findViewById(ResourceIds.l3StatusLayout);

        titleText = findViewById(ResourceIds.title);
        l2Icon = findViewById(ResourceIds.l2Icon);
        l2IconSecondary = findViewById(ResourceIds.l2IconSecondary);
        l2DailyLimitText = findViewById(ResourceIds.l2DailyLimit);
        l2MonthlyLimitText = findViewById(ResourceIds.l2MonthlyLimit);
        l2ActionButton = findViewById(ResourceIds.l2ActionButton);
        l3PendingLayout = findViewById(ResourceIds.l3PendingLayout);
        l2StatusText = findViewById(ResourceIds.l2StatusText);
        l3Icon = findViewById(ResourceIds.l3Icon);
        l3DailyLimitText = findViewById(ResourceIds.l3DailyLimit);
        l3MonthlyLimitText = findViewById(ResourceIds.l3MonthlyLimit);
        l3ActionButton = findViewById(ResourceIds.l3ActionButton);
        l2ActionText = findViewById(ResourceIds.l2ActionText);
        l1StatusText = findViewById(ResourceIds.l1StatusText);
        l3StatusText = findViewById(ResourceIds.l3StatusText);
        summaryText = findViewById(ResourceIds.summary);

        // Shows one segment before any data arrives; a successful fetch overwrites it with the
        // computed level, which is 0 if the list has no L1 entry.
        progressRing.setProgress(1);


        // The ring's own initPaints already reads these two colors; these setters apply them again
        // along with width and gap, and each setter triggers a redraw.
        progressRing.setProgressColor(context.getColor(ColorRes.ringProgress));
        progressRing.setBgColor(context.getColor(ColorRes.ringBackground));
        progressRing.setStrokeWidth(7f);
        progressRing.setGapAngle(22f)    ;

        // Both buttons stay enabled in FINAL state, so the FINAL check has to happen in the click
        // handlers rather than by disabling the button.
        l2ActionButton.setOnClickListener(this::onBaseTierClick);
        l3ActionButton.setOnClickListener(this::onStandardTierClick);

        refreshLayout = findViewById(ResourceIds.refreshLayout);
        // Only pull-to-refresh is used; the list never pages.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Re-fetches the whole status list; both callback branches call finishRefresh, so
                // the spinner stops on success and on error.
                getKycInfo();
            }
        });

        // First fetch; onWindowVisibilityChanged also fetches whenever the window turns visible,
        // so two requests can run close together.
        getKycInfo();
    }

    private void onBaseTierClick(View v) {
        // FINAL leaves the button enabled and highlighted, so this check is what stops a finished
        // tier from starting a new SDK session; any other status, including an unknown or empty
        // one, goes on to request a token.
        if (l2Status.equals("FINAL")) {
            ToastHelper.showErrorResId(StringRes.verificationFinal);
            return;
        }
        // The tier name goes to the server as is and is reused by the expiry handler when it
        // requests replacement tokens.
        requestAccessToken("base");
    }

    private void onStandardTierClick(View v) {
        // Same FINAL guard as the base tier; the rule that L2 must be processed first is kept only
        // by disabling this button in getKycInfo, not here.
        if (l3Status.equals("FINAL")) {
            ToastHelper.showErrorResId(StringRes.verificationFinal);
            return;
        }
        requestAccessToken("standard");
    }

    /**
     * Fetches every level's record and rebuilds the tab from it; the loop tracks the highest tier
     * reached, where L1 counts when present and L2 or L3 only when PROCESSED.
     */
    private void getKycInfo() {
        UserSettingManager.getInstance().getKycInfo(new RequestCallback<List<KycInfoData>>() {
            @Override
            public void onError(DravadexException e) {
                refreshLayout.finishRefresh(true);
                ToastHelper.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(List<KycInfoData> kycInfoData) {
                refreshLayout.finishRefresh(true);
                // Example: [L1, L2 PROCESSED, L3 PENDING] raises this to 1, then 2, and L3 leaves
                // it at 2, so two segments fill and the level-2 summary is shown. Math.max makes
                // the result independent of list order.
                int currentLevel=0;
                for (int i = 0; i < kycInfoData.size(); i++) {

                    KycInfoData kycInfo = kycInfoData.get(i);
                    if (kycInfo.level.equals("L1")) {
                        // dailyLimit is turned into a string by concatenation before grouping; the
                        // unit argument carries its own leading space in addition to the one in
                        // the format string.
                        l1DailyLimitText.setText(String.format("%s %s",StringUtils.addThousandsSeparators(kycInfo.amountLimitVo.dailyLimit+""), " USDT"));
                        // When monthlyLimitUnlimited is set, the fixed word Unrestricted replaces
                        // the number and monthlyLimit is not read.
                        l1MonthlyLimitText.setText(kycInfo.amountLimitVo.monthlyLimitUnlimited ? "Unrestricted" : String.format("%s %s",StringUtils.addThousandsSeparators(kycInfo.amountLimitVo.monthlyLimit+"")," USDT"));
                        // An L1 record counts as reached whatever its status field holds; the
                        // status is not checked.
                        currentLevel = Math.max(currentLevel, 1);
                    } else if (kycInfo.level.equals("L2")) {
                        l2DailyLimitText.setText(String.format("%s %s",StringUtils.addThousandsSeparators(kycInfo.amountLimitVo.dailyLimit+"")," USDT"));
                        l2MonthlyLimitText.setText(kycInfo.amountLimitVo.monthlyLimitUnlimited ? "Unrestricted" : String.format("%s %s",StringUtils.addThousandsSeparators(kycInfo.amountLimitVo.monthlyLimit+"")," USDT"));

                        // Stored for onBaseTierClick. A status outside the groups handled below
                        // (PROCESSED, INIT/RETRY, PENDING/FINAL) updates only the limits and
                        // leaves the previous styling.
                        l2Status = kycInfo.status;
                        if (l2Status.equals("PROCESSED")) {
                            currentLevel = Math.max(currentLevel, 2);
                            // Verified state: both L2 icons get the verified image with 4dp
                            // padding, the action button is hidden and the L1 status row is shown;
                            // the other branches reset the padding to 0 and hide that row again.
                            l2StatusLayout.setVisibility(View.GONE);
                            l2Icon.setImageResource(DrawableRes.iconVerified);
                            l2Icon.setPadding(DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f));
                            l1StatusText.setTextColor(ContextCompat.getColor(context, ColorRes.textCompleted));

                            l2IconSecondary.setImageResource(DrawableRes.iconVerified);
                            l2IconSecondary.setPadding(DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f));
                            l2ActionText.setTextColor(ContextCompat.getColor(context, ColorRes.textCompleted));
                            l2ActionButton.setVisibility(View.GONE);
                            l1StatusLayout.setVisibility(View.VISIBLE);
                            l2StatusText.setTextColor(ContextCompat.getColor(context, ColorRes.textHighlight));

                        } else if (l2Status.equals("INIT") || l2Status.equals("RETRY")) {
                            // INIT and RETRY are handled the same way: the icons reset to
                            // unverified and the button is shown, highlighted and enabled so a
                            // session can start.
                            l2Icon.setImageResource(DrawableRes.iconUnverified);
                            l2Icon.setPadding(DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f));
                            l2IconSecondary.setImageResource(DrawableRes.iconUnverified);
                            l2IconSecondary.setPadding(DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f));
                            l2ActionButton.setBackgroundResource(DrawableRes.buttonEnabledBackground);
                            l2ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textHighlight));
                            l2ActionButton.setEnabled(true);
                            l1StatusLayout.setVisibility(View.GONE);
                            l2ActionButton.setVisibility(View.VISIBLE);

                        } else if (l2Status.equals("PENDING") || l2Status.equals("FINAL")) {
                            // PENDING and FINAL share the icon handling but differ on the button.
                            // PENDING gets the disabled look, the pending label and
                            // setEnabled(false); FINAL keeps the enabled look and stays clickable,
                            // and onBaseTierClick rejects the tap.
                            l2Icon.setImageResource(DrawableRes.iconUnverified);
                            l2Icon.setPadding(DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f));
                            l2IconSecondary.setImageResource(DrawableRes.iconUnverified);
                            l2IconSecondary.setPadding(DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f));
                            l1StatusLayout.setVisibility(View.GONE);

                            if (l2Status.equals("FINAL")) {
                                l2ActionButton.setBackgroundResource(DrawableRes.buttonEnabledBackground);
                                l2ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textHighlight));
                            }else {
                                l2ActionButton.setBackgroundResource(DrawableRes.buttonDisabledBackground);
                                l2ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textDisabled));
                            }
                            if (l2Status.equals("PENDING")) {
                                // Only this branch writes the button text; no other branch sets
                                // it.
                                l2ActionButton.setText(StringRes.verificationPending);
                                l2ActionButton.setEnabled(false);

                            }else {
                                l2ActionButton.setEnabled(true);
                            }
                        }
                    } else if (kycInfo.level.equals("L3")) {
                        l3DailyLimitText.setText(String.format("%s %s",StringUtils.addThousandsSeparators(kycInfo.amountLimitVo.dailyLimit+"")," USDT"));
                        l3MonthlyLimitText.setText(kycInfo.amountLimitVo.monthlyLimitUnlimited ? "Unrestricted" : String.format("%s %s",StringUtils.addThousandsSeparators(kycInfo.amountLimitVo.monthlyLimit+"")," USDT"));

                        l3Status = kycInfo.status;
                        // L3 PROCESSED shows the pending layout and hides both the status row and
                        // the button, which is also disabled.
                        if (l3Status.equals("PROCESSED")) {
                            currentLevel = Math.max(currentLevel, 3);
                            l3Icon.setImageResource(DrawableRes.iconVerified);
                            l3Icon.setPadding(DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f), DisplayUtils.dpToPxDefault(4f));
                            l3ActionButton.setBackgroundResource(DrawableRes.buttonDisabledBackground);
                            l3ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textDisabled));
                            l3StatusText.setTextColor(ContextCompat.getColor(context, ColorRes.textCompleted));
                            l3ActionButton.setEnabled(false);
                            l3PendingLayout.setVisibility(View.VISIBLE);
                            l3StatusLayout.setVisibility(View.GONE);
                            l3ActionButton.setVisibility(View.GONE);
                        } else if (l3Status.equals("INIT") || l3Status.equals("RETRY")) {
                            l3Icon.setImageResource(DrawableRes.iconUnverified);
                            l3Icon.setPadding(DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f));
                            l3PendingLayout.setVisibility(View.GONE);
                            // 只有第二级已通过时才可申请第三级
                            if (isL2Processed(kycInfoData)) {
                                l3ActionButton.setBackgroundResource(DrawableRes.buttonEnabledBackground);
                                l3ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textHighlight));
                                l3ActionButton.setEnabled(true);
                            }else {
                                l3ActionButton.setBackgroundResource(DrawableRes.buttonDisabledBackground);
                                l3ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textDisabled));
                                l3ActionButton.setEnabled(false);
                            }
                        } else if (l3Status.equals("PENDING") || l3Status.equals("FINAL")) {
                            l3Icon.setImageResource(DrawableRes.iconUnverified);
                            l3Icon.setPadding(DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f), DisplayUtils.dpToPxDefault(0f));
                            l3PendingLayout.setVisibility(View.GONE);

                            if (l3Status.equals("FINAL")) {
                                l3ActionButton.setBackgroundResource(DrawableRes.buttonEnabledBackground);
                                l3ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textHighlight));
                            } else {
                                l3ActionButton.setBackgroundResource(DrawableRes.buttonDisabledBackground);
                                l3ActionButton.setTextColor(ContextCompat.getColor(context, ColorRes.textDisabled));
                            }

                            if (l3Status.equals("PENDING")) {
                                l3ActionButton.setText(StringRes.verificationPending);
                            }
                            // Enabled for FINAL and disabled for PENDING, mirroring the L2 rules;
                            // the FINAL tap is then rejected in onStandardTierClick.
                            l3ActionButton.setEnabled(!l3Status.equals("PENDING"));
                        }
                    }
                }
                // setProgress clamps to 0..3; currentLevel is already within that range here.
                progressRing.setProgress(currentLevel);

                // 更新总结文本
                int summaryResId =  (currentLevel == 3) ? StringRes.summaryLevel3 :
                        (currentLevel == 2) ? StringRes.summaryLevel2 :
                                StringRes.summaryLevel1;
                // Any level below 2, including 0 when no L1 record came back, uses the level-1
                // summary.
                summaryText.setText(summaryResId);
                Bundle params = new Bundle();
                params.putString("tier", currentLevel+"");
                // Logs the computed level as a string under tier on every successful fetch, so
                // each refresh and each visibility change logs again.
                FirebaseManager.getInstance().logEventWithUser("kyc_level_completed", params);
            }

        });
    }

    /**
     * Shows the loading dialog and requests a token for the tier. On success it launches the SDK;
     * the dialog is dismissed on the error path here and on both outcomes of startSdkWithToken.
     */
    public final void requestAccessToken(String tierName) {
        showLoading();
        UserSettingManager.getInstance().getKycToken(tierName, new RequestCallback<IdentityTokenData>() {
            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
                dismissLoading();
            }

            @Override
            public void onSuccess(IdentityTokenData tokenData) {
                // The tier name is passed along so the expiry handler can request a replacement
                // token for the same tier.
                startSdkWithToken(tierName, tokenData.token);
            }
        });
    }

    /**
     * Builds and launches an SDK session for one tier. The context must be an Activity because it
     * is cast for the builder.
     */
    public final void startSdkWithToken(String tierName, String accessToken) {
        // On expiry the SDK calls the handler on a non-UI thread; it asks the server for a new
        // token of the same tier and waits for the answer (null when the request fails).
        TokenExpirationHandler tokenExpirationHandler = () -> {
            // The one-element array lets the asynchronous callback hand its token back to this
            // lambda, and the latch blocks the handler until onSuccess or onError has run.
            String[] freshToken = new String[1];
            CountDownLatch answered = new CountDownLatch(1);
            UserSettingManager.getInstance().getKycToken(tierName, new RequestCallback<IdentityTokenData>() {
                @Override
                public void onError(DravadexException e) {
                    answered.countDown();
                }

                @Override
                public void onSuccess(IdentityTokenData tokenData) {
                    freshToken[0] = tokenData.token;
                    answered.countDown();
                }
            });
            try {
                // Waits with no timeout until one of the two callbacks counts down.
                answered.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the array is then returned as it stands, which is
                // null if no answer had arrived.
                Thread.currentThread().interrupt();
            }
            return freshToken[0];
        };

        try {
            // The config passes the signed-in user's email with the other two arguments null, and
            // the locale is fixed to English whatever the device setting.
            SNSMobileSDK.Builder builder = new SNSMobileSDK.Builder((Activity) context)
                    .withAccessToken(accessToken, tokenExpirationHandler)
                    .withConf(new SNSInitConfig(UserManagerProvider.getInstance().getUserStateInfo().email,
                                    null, null)
                    )
                    .withLocale(new Locale("en"));

            SNSMobileSDK snsSdk = builder.build();
            snsSdk.launch();
            // The dialog closes right after launch, not when the SDK flow ends.
            dismissLoading();
        } catch (SNSInvalidParametersException e) {
            // Invalid builder parameters are shown to the user as the exception message in a
            // toast.
            ToastHelper.showError(e.getMessage());
            dismissLoading();
        }
    }



    /**
     * True only if some L2 entry has status PROCESSED; an empty list gives false.
     */
    private static boolean isL2Processed(List<KycInfoData> list) {
        for (KycInfoData info : list) {
            if (info.level.equals("L2") && info.status.equals("PROCESSED")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dismissLoading() {
        // When no dialog exists the call does nothing, so every path can call it without checking
        // first.
        if (kycLoadingDialog != null) {
            kycLoadingDialog.dismiss();
            kycLoadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        // A dialog is created only when none is showing and this view is attached and visible;
        // otherwise nothing happens, and the later dismissLoading finds null.
        if (kycLoadingDialog == null || !kycLoadingDialog.isShowing()) {
            if (isAttachedToWindow() && isShown()) {
                kycLoadingDialog = new LoadingDialog(context);
                kycLoadingDialog.show();
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window turns visible, such as when the user comes back to this screen, the
        // status list is fetched again.
        if (visibility == VISIBLE) {
            getKycInfo();

        }
    }
}
