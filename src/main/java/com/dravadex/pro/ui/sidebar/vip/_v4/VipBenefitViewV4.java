/*
 * Shows a VIP member's own fee rates next to the default rates, plus claimable rebate rows and
 * affiliate and social fee-back rows, and lets the user claim a rebate. The fee-rate labels are
 * filled by updateFeeRates only once enableFeeRates has been called and a SelfVipModel has been
 * set, in either order. The rebate and fee-back rows start hidden in initViews, and updateRebates
 * shows them from a VipFeedModel. A claim click goes through VipManager and, on success, reports
 * back through the callback given to setOnCommonCallback.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.config.item.DefaultFeeRate;
import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.sidebar.vip.view.VipFeedbackItemView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.callback.RequestCallback;
import app.callback.IndexedCallback;

import app.util.NumberFormatUtils;

import ui2.DravadexSnackbar;

import app.vip.VipLevelFragment;

import app.config.cache.MarketInfoCache;

import vipconstants.VipTimeUnit;

import app.manager.VipManager;

public class VipBenefitViewV4 extends LinearLayout {
    /**
     * Gate for updateFeeRates; it stays false until enableFeeRates is called, so the fee labels
     * keep their layout text until then.
     */
    public boolean feeRatesEnabled = false;
    /**
     * Source of the user's own fee rates; its vipDetail must be non-null whenever the fee rates
     * are rendered.
     */
    public SelfVipModel selfVipModel;
    /**
     * Receives (true, 1) after a successful claim; notifyCommonCallback calls it without a null
     * check, so it must be set before any claim can succeed.
     */
    public IndexedCallback<Boolean> commonCallback;

    public VipBenefitViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void notifyCommonCallback() {
        commonCallback.onResult(true, 1);
    }

    /**
     * Only the rebate and fee-back rows depend on the feed; the fee-rate rows come from
     * setSelfVipModel and the cached default rates.
     */
    public void bindFeed(VipFeedModel feed) {
        updateRebates(feed);
    }


    // init
    public final void initViews(Context context) {
        // Must run before any update method, since every view field is assigned here; the layout
        // is attached to this view itself.
        inflate(context, ResourceIdsB.a_vip_benefit_v4, this);
        // The four fee containers reuse the same child ids (titleLabel, valueLabel, extraLabel),
        // so each label is looked up inside its own container; a lookup on this view would return
        // only the first match.
        View dailyFeeLayout = findViewById(ResourceIds.dailyFeeLayout);
        View weeklyFeeLayout = findViewById(ResourceIds.weeklyFeeLayout);
        View monthlyFeeLayout = findViewById(ResourceIds.monthlyFeeLayout);
        View spotFeeLayout = findViewById(ResourceIds.spotFeeLayout);
        affiliateRow = findViewById(ResourceIds.affiliateRow);
        socialRow = findViewById(ResourceIds.socialRow);

        rebateTitleDaily = dailyFeeLayout.findViewById(ResourceIds.titleLabel);
        dailyRebateValue = dailyFeeLayout.findViewById(ResourceIds.valueLabel);
        dailyRebateExtra = dailyFeeLayout.findViewById(ResourceIds.extraLabel);

        rebateTitleSpot = spotFeeLayout.findViewById(ResourceIds.titleLabel);
        spotRebateValue = spotFeeLayout.findViewById(ResourceIds.valueLabel);
        spotRebateExtra = spotFeeLayout.findViewById(ResourceIds.extraLabel);

        rebateTitleWeekly = weeklyFeeLayout.findViewById(ResourceIds.titleLabel);
        weeklyRebateValue = weeklyFeeLayout.findViewById(ResourceIds.valueLabel);
        weeklyRebateExtra = weeklyFeeLayout.findViewById(ResourceIds.extraLabel);

        rebateTitleMonthly = monthlyFeeLayout.findViewById(ResourceIds.titleLabel);
        monthlyRebateValue = monthlyFeeLayout.findViewById(ResourceIds.valueLabel);
        monthlyRebateExtra = monthlyFeeLayout.findViewById(ResourceIds.extraLabel);

        affiliateTitle = affiliateRow.findViewById(ResourceIds.titleLabel);
        affiliateValue = affiliateRow.findViewById(ResourceIds.valueLabel);
        affiliateRate = affiliateRow.findViewById(ResourceIds.extraLabel);

        socialTitle = socialRow.findViewById(ResourceIds.titleLabel);
        socialValue = socialRow.findViewById(ResourceIds.valueLabel);
        socialRate = socialRow.findViewById(ResourceIds.extraLabel);

        // Row titles by container: daily holds the spot maker rate, spot holds spot taker, weekly
        // holds perp maker and monthly holds perp taker.
        rebateTitleDaily.setText(ResourceIds2.vip_spot_maker_fee);
        rebateTitleSpot.setText(ResourceIds2.vip_spot_taker_fee);
        rebateTitleWeekly.setText(ResourceIds2.vip_perp_maker_fee);
        rebateTitleMonthly.setText(ResourceIds2.vip_perp_taker_fee);
        affiliateTitle.setText(ResourceIds2.vip_affiliate_fee_back);
        socialTitle.setText(ResourceIds2.vip_social_fee_back);

        // The fee-back rows show their rate only in the extra label, so their value label stays
        // hidden.
        affiliateValue.setVisibility(GONE);
        socialValue.setVisibility(GONE);

        dailyRebateItem = findViewById(ResourceIds.dailyRebateView);
        spotRebateItem = findViewById(ResourceIds.spotRebateView);
        weeklyRebateItem = findViewById(ResourceIds.weeklyRebateView);
        monthlyRebateItem = findViewById(ResourceIds.monthlyRebateView);
        yearlyRebateItem = findViewById(ResourceIds.yearRebateView);

        dailyRebateItem.setTitle(ResourceIds2.vip_rebate_daily);
        spotRebateItem.setTitle(ResourceIds2.vip_rebate_spot);
        weeklyRebateItem.setTitle(ResourceIds2.vip_rebate_weekly);
        monthlyRebateItem.setTitle(ResourceIds2.vip_rebate_monthly);
        yearlyRebateItem.setTitle(ResourceIds2.vip_rebate_yearly);

        // Every optional row starts hidden and is revealed only by updateRebates.
        affiliateRow.setVisibility(GONE);
        socialRow.setVisibility(GONE);

        dailyRebateItem.setVisibility(GONE);
        spotRebateItem.setVisibility(GONE);
        weeklyRebateItem.setVisibility(GONE);
        monthlyRebateItem.setVisibility(GONE);
        yearlyRebateItem.setVisibility(GONE);
    }

    /**
     * Does nothing until feeRatesEnabled is true and selfVipModel is set; enableFeeRates and
     * setSelfVipModel both call it, so the labels fill on whichever call completes the pair.
     */
    public final void updateFeeRates() {
        if (!feeRatesEnabled || selfVipModel == null) {
            return;
        }
        DefaultFeeRate defaultFeeRate = MarketInfoCache.getInstance().getDefaultFeeRate();

        VipListModel.VipItemModel nextItem = VipManager.getInstance().getCurrentVipItem();
        // The labels are left untouched when either the cached default rate or the current VIP
        // item is missing.
        if (defaultFeeRate != null && nextItem != null) {
            String defaultSpotMakerFeeRate = VipLevelFragment.formatFeeRate(defaultFeeRate.spotMakerFeeRate);
            String defaultSpotTakerFeeRate = VipLevelFragment.formatFeeRate(defaultFeeRate.spotTakerFeeRate);
            String defaultPerpMakerFeeRate = VipLevelFragment.formatFeeRate(defaultFeeRate.perpMakerFeeRate);
            String defaultPerpTakerFeeRate = VipLevelFragment.formatFeeRate(defaultFeeRate.perpTakerFeeRate);

            // selfVipModel.vipDetail is dereferenced here without a check.
            String spotMakerFeeRate = VipLevelFragment.formatFeeRate(selfVipModel.vipDetail.spotMakerFeeRate);
            String spotTakerFeeRate = VipLevelFragment.formatFeeRate(selfVipModel.vipDetail.spotTakerFeeRate);
            String perpMakerFeeRate = VipLevelFragment.formatFeeRate(selfVipModel.vipDetail.perpMakerFeeRate);
            String perpTakerFeeRate = VipLevelFragment.formatFeeRate(selfVipModel.vipDetail.perpTakerFeeRate);

            // The value label gets the default rate and the extra label gets the user's rate; "%%"
            // in the format yields a literal percent sign, so "0.1" becomes "0.1%".
            dailyRebateValue.setText(String.format("%s%%", defaultSpotMakerFeeRate));
            dailyRebateExtra.setText(String.format("%s%%", spotMakerFeeRate));

            spotRebateValue.setText(String.format("%s%%", defaultSpotTakerFeeRate));
            spotRebateExtra.setText(String.format("%s%%", spotTakerFeeRate));

            weeklyRebateValue.setText(String.format("%s%%", defaultPerpMakerFeeRate));
            weeklyRebateExtra.setText(String.format("%s%%", perpMakerFeeRate));

            monthlyRebateValue.setText(String.format("%s%%", defaultPerpTakerFeeRate));
            monthlyRebateExtra.setText(String.format("%s%%", perpTakerFeeRate));
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateRebates(VipFeedModel feed) {
        // A null feed leaves every row as it was; feed.rebates itself must be non-null.
        if (feed == null) {
            return;
        }
        // Rows are matched by timeUnit, which must be non-null. An item whose unit matches none of
        // the five is skipped, and a later item with the same unit rebinds that row.
        for (VipFeedModel.VipFeedItem rebate : feed.rebates) {
            if (rebate.timeUnit.equals(VipTimeUnit.DAILY)) {
                // The daily, spot and weekly rows hide totals under 0.01, so a total of 0.009
                // hides the row while 0.01 shows it.
                if (rebate.totalRebateFee < 0.01) {
                    dailyRebateItem.setVisibility(GONE);
                } else {
                    dailyRebateItem.setVisibility(VISIBLE);
                    // claimListener reads the clicked view's tag as a VipFeedItem, so the view it
                    // is attached to must carry the bound rebate as its tag.
                    dailyRebateItem.bind(rebate, claimListener);
                }
            }
            if (rebate.timeUnit.equals(VipTimeUnit.SPOT)) {
                if (rebate.totalRebateFee >= 0.01) {
                    spotRebateItem.setVisibility(VISIBLE);
                    spotRebateItem.bind(rebate, claimListener);
                } else {
                    spotRebateItem.setVisibility(GONE);
                }
            }
            if (rebate.timeUnit.equals(VipTimeUnit.WEEKLY)) {
                if (rebate.totalRebateFee >= 0.01) {
                    weeklyRebateItem.setVisibility(VISIBLE);
                    weeklyRebateItem.bind(rebate, claimListener);
                } else {
                    weeklyRebateItem.setVisibility(GONE);
                }
            }
            // The monthly and yearly rows have no minimum: any entry for these units shows the
            // row, even with a zero total.
            if (rebate.timeUnit.equals(VipTimeUnit.MONTHLY)) {
                monthlyRebateItem.setVisibility(VISIBLE);
                monthlyRebateItem.bind(rebate, claimListener);
            }
            if (rebate.timeUnit.equals(VipTimeUnit.YEARLY)) {
                yearlyRebateItem.setVisibility(VISIBLE);
                yearlyRebateItem.bind(rebate, claimListener);
            }
        }
        // The row is shown only when the level response exists and the rate is positive. The
        // fraction is scaled to a percentage, so 0.125 becomes 12.5, then formatted to two
        // decimals and prefixed with a minus sign.
        boolean hasAffiliate = feed.userVipLevelResp != null && feed.userVipLevelResp.affiliateFeeBackRate > 0;
        affiliateRow.setVisibility(hasAffiliate ? VISIBLE : GONE);
        if (hasAffiliate) {
            affiliateRate.setText("-" + NumberFormatUtils.formatFixed(feed.userVipLevelResp.affiliateFeeBackRate * 100, 2) + "%");
        }
        // Uses the same rule and formatting as the affiliate row, applied to socialFeeBackRate.
        boolean hasSocial = feed.userVipLevelResp != null && feed.userVipLevelResp.socialFeeBackRate > 0;
        socialRow.setVisibility(hasSocial ? VISIBLE : GONE);
        if (hasSocial) {
            socialRate.setText("-" + NumberFormatUtils.formatFixed(feed.userVipLevelResp.socialFeeBackRate * 100, 2) + "%");
        }
    }


    /**
     * The host context is cast to BaseActivity, so this view must live in one; the loading dialog
     * opened here is dismissed on both the error path and the success path.
     */
    public OnClickListener claimListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final BaseActivity activity = (BaseActivity) getContext();
            activity.showLoadingDialog();
            VipFeedModel.VipFeedItem item = (VipFeedModel.VipFeedItem) v.getTag();
            // The click is reported with the rebate's timeUnit as its mark before the claim
            // request goes out.
            PointReporter.getInstance().trackButtonClickWithMark("sidebar_vip_Claim", "sidebar", item.timeUnit);
            VipManager.getInstance().claimRebate(item.timeUnit, new RequestCallback<String>() {
                @Override
                public void onError(DravadexException e) {
                    activity.dismissLoadingDialog();
                    // The server's error message is shown as-is; no callback fires on this path.
                    DravadexSnackbar.showError(e.errorMsg);
                }

                @Override
                public void onSuccess(String feed) {
                    activity.dismissLoadingDialog();
                    DravadexSnackbar.showInfoResId(ResourceIds2.claim_success);
                    // Signals the host through commonCallback; the claim itself does not change
                    // any row in this view.
                    notifyCommonCallback();
                }
            });
        }
    };

    /**
     * Turns on the fee-rate display and renders at once if a SelfVipModel is already set.
     */
    public void enableFeeRates() {
        feeRatesEnabled = true;
        updateFeeRates();
    }

    public void setSelfVipModel(SelfVipModel selfVipModel) {
        // Null is ignored, so a model once set is kept and the fee labels keep their last values.
        if (selfVipModel == null) {
            return;
        }
        this.selfVipModel = selfVipModel;
        updateFeeRates();
    }

    public void setOnCommonCallback(IndexedCallback<Boolean> commonCallback) {
        this.commonCallback = commonCallback;
    }

    // view
    public TextView rebateTitleDaily;
    /**
     * Each fee row has a title label, a value label holding the default rate and an extra label
     * holding the user's rate; the fee-back rows put their rate in the extra label.
     */
    public TextView dailyRebateValue;
    public TextView dailyRebateExtra;

    public TextView rebateTitleSpot;
    public TextView spotRebateValue;
    public TextView spotRebateExtra;

    public TextView rebateTitleWeekly;
    public TextView weeklyRebateValue;
    public TextView weeklyRebateExtra;

    public TextView rebateTitleMonthly;
    public TextView monthlyRebateValue;
    public TextView monthlyRebateExtra;

    public TextView affiliateTitle;
    public TextView affiliateValue;
    public TextView affiliateRate;

    public TextView socialTitle;
    public TextView socialValue;
    public TextView socialRate;


    /**
     * Containers that updateRebates shows or hides as whole rows.
     */
    public View affiliateRow;
    public View socialRow;

    /**
     * Rebate rows, one per time unit; each is bound to claimListener when shown.
     */
    public VipFeedbackItemView dailyRebateItem;
    public VipFeedbackItemView spotRebateItem;
    public VipFeedbackItemView weeklyRebateItem;
    public VipFeedbackItemView monthlyRebateItem;
    public VipFeedbackItemView yearlyRebateItem;
}
