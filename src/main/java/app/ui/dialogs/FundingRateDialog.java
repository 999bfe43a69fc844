/*
 * Shows a bottom sheet about a perpetual symbol's funding: the funding interval in hours with a
 * countdown to the next funding, the cap and floor limits, and the latest funding rate. bindViews
 * wires three key/value rows and fills them through refreshRates, which reads the product from
 * MarketInfoCache and the contract row from MarketListManager. A caller feeds countdown ticks into
 * onTimeUpdate, which redraws the interval row and reloads the rates when a cycle is about to
 * settle. Views must be bound before either update method runs, because both write straight into
 * the row views.
 */
package app.ui.dialogs;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.config.cache.MarketInfoCache;

import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;

import compat.ColorUtil;

import app.config.DomainConfig;

import java.text.MessageFormat;

import app.market.MarketListManager;

import dialog.BaseBottomSheetDialog;

import app.resources.ColorRes;
import res.Layouts;
import res.Strings;
import res.ViewIds;

import app.navigation.UrlRouter;

import app.util.NumberFormatUtils;

public class FundingRateDialog extends BaseBottomSheetDialog {

    /**
     * bindViews assigns the three value views; refreshRates and updateIntervalText write to them,
     * so neither may run before binding.
     */
    public TextView rateRangeText;
    public TextView currentRateText;
    public String nextFundingTime;
    public TextView intervalText;

    public String intervalLabel;
    public String symbol;
    /**
     * Funding interval in seconds taken from the product, or 3600 when no product is cached;
     * onTimeUpdate compares the countdown against it.
     */
    public int intervalSeconds;

    public FundingRateDialog(Context context, String symbol, String nextFundingTime) {
        super(context);
        this.symbol = symbol;
        this.nextFundingTime = nextFundingTime;
    }

    @Override
    public int getLayoutId() {
        return Layouts.if_dialog_funding_rate_info2;
    }

    @Override
    public void bindView(View root) {
        bindViews(root);
    }

    /**
     * Each row is an included layout that reuses the info_key and info_value ids, so every lookup
     * goes through its row view rather than the root. The paymentInterval row holds the rate
     * limits.
     */
    public void bindViews(View root) {
        View fundingInterval = root.findViewById(ViewIds.fundingInterval);
        View rateLimits = root.findViewById(ViewIds.paymentInterval);
        View currentRate = root.findViewById(ViewIds.currentRate);

        TextView fundingIntervalKey = fundingInterval.findViewById(ViewIds.info_key);
        intervalText = fundingInterval.findViewById(ViewIds.info_value);
        fundingIntervalKey.setText(Strings.funding_interval);

        TextView rateLimitsKey = rateLimits.findViewById(ViewIds.info_key);
        rateRangeText = rateLimits.findViewById(ViewIds.info_value);
        rateLimitsKey.setText(Strings.funding_rate_limits);

        TextView currentRateKey = currentRate.findViewById(ViewIds.info_key);
        currentRateText = currentRate.findViewById(ViewIds.info_value);
        currentRateKey.setText(Strings.current_funding_rate);

        // Runs only after all three value views are assigned, because refreshRates writes into
        // each of them.
        refreshRates();

        root.findViewById(ViewIds.whatFundingRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.openWebView(getContext(), "", "https://exchange.example/en/support/understanding-funding-rates-futures");
            }
        });
        root.findViewById(ViewIds.viewFundingHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal text displayName in the path is replaced with the symbol's display
                // name, so a symbol shown as X yields symbol=X in the query.
                String displayName = MarketInfoCache.getInstance().getSymbolDisplayName(symbol);
                String url = DomainConfig.resolveWebUrl("/en/perp/trading-data?symbol=displayName&tab=FundingRateHistory").replace("displayName", displayName);
                UrlRouter.openWebView(getContext(), "", url);
            }
        });
        root.findViewById(ViewIds.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void refreshRates() {
        // A missing product falls back to a one-hour interval and a zero cap and floor, so the
        // dialog still renders.
        PerpetualProduct info = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        intervalSeconds = info == null ? 3600 : info.fundingInterval;
        // Integer division gives whole hours: 28800 seconds becomes 8, later shown as 8H, while
        // 5400 seconds would truncate to 1.
        intervalLabel = MessageFormat.format("{0}", intervalSeconds / 3600);

        String fundingCap = info == null ? "0" : info.fundingCap;
        String fundingFloor = info == null ? "0" : info.fundingFloor;

        // Rates are stored as fractions and shown as percentages with four decimals, so a cap of
        // 0.0075 becomes 0.7500%.
        String fundingCapValue = NumberFormatUtils.formatFixed(Double.parseDouble(fundingCap) * 100, 4) + "%";
        String fundingFloorValue = NumberFormatUtils.formatFixed(Double.parseDouble(fundingFloor) * 100, 4) + "%";

        ContractListItemModel listItem = MarketListManager.getInstance().getContractItem(symbol);
        // With no contract row, the current rate shows as 0.0000%.
        double lastFundingRate = listItem == null ? 0 : listItem.lastFundingRate;

        updateIntervalText();
        // The cap is shown first, then the floor.
        rateRangeText.setText(MessageFormat.format("{0} / {1}", fundingCapValue, fundingFloorValue));
        currentRateText.setText(MessageFormat.format("{0}%", NumberFormatUtils.formatFixed(lastFundingRate * 100, 4)));
    }

    /** Updates the countdown shown next to the funding interval. */
    public void onTimeUpdate(String finishTime, int diffSecond) {
        nextFundingTime = finishTime;
        // Only the interval row is redrawn on every tick; the rates are reloaded below.
        updateIntervalText();
        // Refresh displayed rates right after a funding cycle settles
        if (diffSecond >= intervalSeconds - 1) {
            // With a 3600-second interval, this fires once diffSecond reaches 3599 or more.
            refreshRates();
        }
    }

    public final void updateIntervalText() {
        // With label 8 and next time T, the text is 8H  (T). Everything from the opening
        // parenthesis to the end gets the secondary text color, and the hours keep the default
        // color.
        String format = MessageFormat.format("{0}H  ({1})", intervalLabel, nextFundingTime);
        SpannableStringBuilder builder = new SpannableStringBuilder(format);
        int fIndex = format.indexOf("(");
        builder.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.text_secondary)), fIndex, format.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        intervalText.setText(builder);
    }
}
