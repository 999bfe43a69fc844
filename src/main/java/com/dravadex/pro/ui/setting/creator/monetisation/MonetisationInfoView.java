/*
 * Shows a creator's settlement summary (locked balance, next settlement date, subscriber count and
 * last paid amount) in label/value rows. Data is requested from SocialManager when the view is
 * built and again on each pull-to-refresh, then written into the rows by bindInfo. The refresh
 * indicator is closed whether the request succeeds or fails, and a failure shows the error message
 * in a snackbar.
 */
package com.dravadex.pro.ui.setting.creator.monetisation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravadex.pro.bean.social.creator.SocialSettleInfoModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.dravadex.pro.R;

import app.callback.RequestCallback;

import app.util.DateUtils;

import ui2.DravadexSnackbar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class MonetisationInfoView extends FrameLayout {

    public SmartRefreshLayout refreshLayout;
    /**
     * Value text views of the four rows, plus the last-settlement label, which bindInfo rewrites
     * with the interval.
     */
    public TextView lockedBalanceView, nextSettleView, subscriberView, lastSettleView, lastSettleLabel;

    public MonetisationInfoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Maps the interval name case-insensitively to a localized label, falling back to the default
     * label for any other value.
     */
    public final String getIntervalText(String interval) {
        if (interval.equalsIgnoreCase("PerMonth")) {
            return getResources().getString(R.string.per_month);
        }
        if (interval.equalsIgnoreCase("PerQuarter")) {
            return getResources().getString(R.string.per_quarter);
        }
        if (interval.equalsIgnoreCase("PerYear")) {
            return getResources().getString(R.string.per_year);
        }
        return getResources().getString(R.string.interval_default);
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_monetisation_info, this);

        View lockedView = findViewById(R.id.locked_balance_row);
        // Every row uses the same row_title and row_value ids, so lookups are scoped to each row's
        // view to find the right one.
        TextView titleView = lockedView.findViewById(R.id.row_title);
        titleView.setText(R.string.locked_balance_title);
        lockedBalanceView = lockedView.findViewById(R.id.row_value);

        View nextSettleLayout = findViewById(R.id.next_settle_row);
        TextView nextSettleTitle = nextSettleLayout.findViewById(R.id.row_title);
        nextSettleTitle.setText(R.string.next_settle_date_title);
        nextSettleView = nextSettleLayout.findViewById(R.id.row_value);

        View subscriberLayout = findViewById(R.id.subscriber_row);
        TextView subscriberTitle = subscriberLayout.findViewById(R.id.row_title);
        subscriberTitle.setText(R.string.total_subscriber_title);
        subscriberView = subscriberLayout.findViewById(R.id.row_value);

        View lastSettleLayout = findViewById(R.id.last_settle_row);
        lastSettleLabel = lastSettleLayout.findViewById(R.id.row_title);
        // Placeholder label, replaced in bindInfo with the formatted interval text once data
        // arrives.
        lastSettleLabel.setText("Paid last interval:");
        lastSettleView = lastSettleLayout.findViewById(R.id.row_value);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshKernel) {
                loadInfo();
            }
        });

        // Loads immediately, so building this view starts a network request.
        loadInfo();
    }

    public final void loadInfo() {
        SocialManager.getInstance().loadSubSettleInfo(new RequestCallback<SocialSettleInfoModel>() {
            @Override
            public void onSuccess(SocialSettleInfoModel settleInfoModel) {
                bindInfo(settleInfoModel);
                // Closing the header after binding ends the refresh animation with the new values
                // already shown.
                refreshLayout.closeHeaderOrFooter();
            }

            @Override
            public void onError(DravadexException e) {
                refreshLayout.closeHeaderOrFooter();
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    public final void bindInfo(SocialSettleInfoModel settleInfoModel) {
        // A null model leaves all rows showing their previous values.
        if (settleInfoModel != null) {
            // Amounts are printed as returned, followed by the currency, for example a balance of
            // 12.5 in USD shows "12.5 USD".
            lockedBalanceView.setText(String.format("%s %s", settleInfoModel.lockedBalance, settleInfoModel.currency));
            nextSettleView.setText(DateUtils.formatDate(settleInfoModel.nextSettleDate, "yyyy-MM-dd"));
            subscriberView.setText("" + settleInfoModel.totalSubscriber);
            // The last-settlement row is shown only when an amount is present, with its label
            // naming the settlement interval.
            if (settleInfoModel.lastSettleAmount != null) {
                findViewById(R.id.last_settle_row).setVisibility(VISIBLE);
                lastSettleLabel.setText(String.format(getResources().getString(R.string.paid_last_interval_format), getIntervalText(settleInfoModel.settleInterval)));
                lastSettleView.setText(String.format("%s %s", settleInfoModel.lastSettleAmount, settleInfoModel.currency));
            } else {
                findViewById(R.id.last_settle_row).setVisibility(GONE);
            }
        }
    }
}
