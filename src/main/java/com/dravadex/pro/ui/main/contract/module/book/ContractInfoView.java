/*
 * Panel of eight label and value rows for one perpetual contract: prices, funding rate with a
 * remaining time, initial and maintenance margin rates, and 24-hour turnover and volume. setSymbol
 * chooses the turnover and volume units and fills the rows at once. requestRefresh runs the same
 * fill later from the view's message queue. rowIds and labelIds share row indexes, so the two
 * lists must stay in the same order.
 */
package com.dravadex.pro.ui.main.contract.module.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.config.item.RiskLimitConfig;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;

import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.trade.calc.HoldTimeCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.util.NumberFormatUtils;

import app.config.cache.MarketInfoCache;

import app.market.MarketListManager;

public class ContractInfoView extends LinearLayout {
    public List<Integer> rowIds = new ArrayList<>();
    public List<Integer> labelIds = new ArrayList<>();
    /**
     * Upper bound for setRow indexes, matching the eight entries in each id list.
     */
    public final int rowCount = 8;
    public String symbol;
    public String turnoverUnit, volumeUnit;
    public Context context;

    public ContractInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.contractInfoView, this);
        rowIds = Arrays.asList(ResourceIds.lastPriceRow,
                ResourceIds.markPriceRow,
                ResourceIds.indexPriceRow,
                ResourceIds.fundingRateRow,
                ResourceIds.initialMarginRow,
                ResourceIds.maintenanceMarginRow,
                ResourceIds.turnoverRow,
                ResourceIds.volumeRow);
        labelIds = Arrays.asList(
                StringIds.lastPrice,//最新报价
                StringIds.markPrice,//标记价格
                StringIds.indexPrice,//指数价格
                StringIds.fundingRate,//当期资金费率
                StringIds.initialMarginRate,//起始保证金率
                StringIds.maintenanceMarginRate,//维持保证金率
                StringIds.turnover24h,//24小时成交额
                StringIds.volume24h//24小时成交量
        );
    }

    public void requestRefresh() {
        // Posting defers the update until the view's queue runs it, so a refresh can be requested
        // from outside the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                refreshInfo(ContractInfoView.this);
            }
        });
    }

    public static void refreshInfo(ContractInfoView infoView) {
        infoView.updateValues();
    }

    /**
     * Indexes of 8 or more are ignored. Each call sets the label as well as the value, so a row
     * shows its label only after it is first written.
     */
    public final void setRow(String value, int index) {
        if (index >= rowCount)
            return;
        View row = findViewById(rowIds.get(index));
        TextView labelView = row.findViewById(ResourceIds.itemLabel);
        labelView.setText(getResources().getString(labelIds.get(index)));
        TextView valueView = row.findViewById(ResourceIds.itemValue);
        valueView.setText(value);
    }

    public final void updateValues() {
        // Without a list item for the symbol, rows 0 to 3, 6 and 7 keep whatever they showed
        // before. Rows 4 and 5 are written either way.
        ContractListItemModel model = MarketListManager.getInstance().getContractItem(symbol);
        if (model != null) {
            setRow(model.priceStr, 0);
            setRow(model.markPriceStr, 1);
            setRow(model.indexPriceStr, 2);
            // fundingRate 0.0001 becomes 0.01 before formatFixed. A percent sign and the remaining
            // time from getRemainTime are then appended.
            setRow(String.format("%s%% in %s", NumberFormatUtils.formatFixed(model.fundingRate * 100.0, 4), getRemainTime()), 3);

            String turnover = String.format("%s %s", model.turnoverStr, turnoverUnit);
            String volume = String.format("%s %s", model.volumeStr, volumeUnit);
            setRow(turnover, 6);
            setRow(volume, 7);
        }
        ArrayList<RiskLimitConfig.RiskLimitItem> items = MarketInfoCache.getInstance().getRiskLimits(symbol);
        // Only the first risk-limit tier is shown. When there are no tiers, fixed texts fill both
        // margin rows.
        if (items != null && items.size() > 0) {
            setRow(items.get(0).initMarginRateText, 4);//起始保证金率
            setRow(items.get(0).maintMarginRateText, 5);//维持保证金率
        } else {
            setRow("1.0%", 4);
            setRow("0.5%", 5);
        }
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(this.symbol);
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(this.symbol);
        // Without a cached product, the units fall back to fixed currency names. Inverse contracts
        // swap the pair: turnover is shown in the base currency and volume in the quote currency.
        if (product == null) {
            turnoverUnit = "USDT";
            volumeUnit = "BTC";
        } else {
            turnoverUnit = (isInverse) ? product.baseCurrency : product.quoteCurrency;
            volumeUnit = (isInverse) ? product.quoteCurrency : product.baseCurrency;
        }
        updateValues();
    }

    private String getRemainTime() {
        // Period length in hours, taken from HoldTimeCalculator for this symbol.
        int hour = HoldTimeCalculator.getHoldHours(symbol);
        int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minuteNow = Calendar.getInstance().get(Calendar.MINUTE);
        // Hours already elapsed in the current period, with periods counted from midnight.
        // Example: with hour 8 at 13:xx, 5 have elapsed and the text is "3 hours".
        int remainHour = hourNow % hour;
        if (hour == remainHour)
            return hour + " hours";
        int hourCount = hour - remainHour;
        // When one hour is left, minutes are shown instead: with hour 8 at 15:20, hourCount is 1
        // and the text is "40 minutes".
        if (hourCount == 1)
            return (60 - minuteNow) + " minutes";
        else
            return hourCount + " hours";
    }
}
