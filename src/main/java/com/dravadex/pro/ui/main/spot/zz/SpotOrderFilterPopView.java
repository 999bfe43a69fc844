/*
 * Row of three order filters (symbol, order type and date range), each opening its own picker on
 * tap. Every choice is reported through one OnFilterSelectListener whose first argument names the
 * filter. It is 1 for symbol with the symbol's list index, 2 for side and type codes from
 * OrderTypeSheet, and 3 for start and end times in milliseconds. Each picker is created on first
 * use and reused. Static helpers turn those indexes and codes back into the strings a query needs:
 * side and type names, symbols and day-based time windows.
 */
package com.dravadex.pro.ui.main.spot.zz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;
import app.ui.dialogs.DateRangeDialog;

import com.dravadex.pro.view.base.CurrencyPickerDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 现货订单的筛选条件区域。
 */
public class SpotOrderFilterPopView extends LinearLayout implements View.OnClickListener {
    public TextView symbolFilterView;
    public TextView typeFilterView;
    public TextView dateFilterView;
    public OnFilterSelectListener listener;
    public CurrencyPickerDialog symbolPicker;
    public OrderTypeSheet orderTypeSheet;
    public DateRangeDialog dateRangeDialog;
    /**
     * 86,400,000 ms; day counts in this class are multiplied or divided by it.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public interface OnFilterSelectListener {
        void onFilterSelected(int filterType, long first, long second);
    }

    public SpotOrderFilterPopView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * For example, daysBack 30 gives a start of now minus 2,592,000,000 ms and an end of now.
     */
    public static Pair<Long, Long> getTimeRangeMillis(int daysBack) {
        long currentMillis = System.currentTimeMillis();
        long startMillis = currentMillis - (ONE_DAY_MILLIS * daysBack);
        return new Pair<>(startMillis, currentMillis);
    }

    public static String getOrderSide(int index) {
        // Index 0 or below yields an empty string; 1 gives "Buy", 2 gives "Sell", and anything
        // above 2 falls outside the list and throws.
        return index <= 0 ? "" : getOrderSideList().get(index);
    }

    public static List<String> getOrderSideList() {
        return Arrays.asList("All", "Buy", "Sell");
    }

    public static List<String> getOrderTypeList() {
        return Arrays.asList("All", "Limit", "Market", "Conditional-Market", "Conditional-Limit");
    }

    private static List<String> getSymbolList() {
        return CurrencyPickerDialog.getFuturesSymbols();
    }

    public static String getSymbol(int index) {
        // Same rule as getOrderSide, applied to the list from
        // CurrencyPickerDialog.getFuturesSymbols, which is also the list the symbol picker's index
        // is looked up in.
        return index <= 0 ? "" : getSymbolList().get(index);
    }

    public static String getOrderType(int index) {
        // 1 and 2 map to "Limit" and "Market", and 3 and 4 map to comma-joined pairs for the two
        // conditional kinds. Every other index, including 0, gives an empty string.
        if (index == 1 || index == 2) {
            return getOrderTypeList().get(index);
        }
        if (index != 3) {
            return index != 4 ? "" : "StopLimit,LimitIfTouched";
        }
        return "StopMarket,MarketIfTouched";
    }

    public static boolean containsItem(String commaList, String item) {
        // Matches whole comma-separated entries: for "StopLimit,LimitIfTouched", "LimitIfTouched"
        // is found but "Limit" is not.
        return Arrays.asList(commaList.split(",")).contains(item);
    }

    public final void init(Context context) {
        inflate(context, ResourceIdsB.view_spot_order_filter, this);
        this.symbolFilterView = findViewById(ResourceIds.tv_filter_symbol);
        this.typeFilterView = findViewById(ResourceIds.tv_filter_type);
        this.dateFilterView = findViewById(ResourceIds.tv_filter_date);
        this.symbolFilterView.setText(context.getResources().getString(ResourceIds2.all));
        // Initial labels only; no listener call is made here.
        this.dateFilterView.setText("Last 30D");
        this.symbolFilterView.setOnClickListener(this);
        this.typeFilterView.setOnClickListener(this);
        this.dateFilterView.setOnClickListener(this);
    }

    public final void showSymbolPicker() {
        if (this.symbolPicker == null) {
            this.symbolPicker = new CurrencyPickerDialog(getContext()).setFutures(true).withAllLabel(getContext().getResources().getString(ResourceIds2.all));
            this.symbolPicker.initContent();
            this.symbolPicker.setListener(new CurrencyPickerDialog.OnCurrencySelectListener() {
                @Override
                public void onCurrencySelected(String symbol) {
                    // indexOf returns -1 for a symbol not in the list, and that -1 is passed on
                    // unchanged.
                    int index = SpotOrderFilterPopView.getSymbolList().indexOf(symbol);
                    SpotOrderFilterPopView.this.symbolFilterView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
                    if (SpotOrderFilterPopView.this.listener != null) {
                        SpotOrderFilterPopView.this.listener.onFilterSelected(1, index, 0L);
                    }
                }
            });
            this.symbolPicker.setTitleText(ResourceIds2.select_coin);
        }
        this.symbolPicker.show();
    }

    public final void showTimeRangePicker() {
        if (this.dateRangeDialog == null) {
            this.dateRangeDialog = new DateRangeDialog(getContext());
            this.dateRangeDialog.setRangeListener(new DateRangeDialog.RangeSelectListener() {
                @Override
                public void onRangeSelected(int days, long startMillis, long endMillis) {
                    // A positive day count is a preset. The label reads, for example, "Last 7D",
                    // and the window is recomputed as the last days × 24 h ending now, replacing
                    // the times the dialog passed.
                    if (days > 0) {
                        SpotOrderFilterPopView.this.dateFilterView.setText(String.format("Last %dD", Integer.valueOf(days)));
                        endMillis = System.currentTimeMillis();
                        startMillis = endMillis - (SpotOrderFilterPopView.ONE_DAY_MILLIS * days);
                    } else {
                        // A custom range is labelled with its inclusive day count. From 00:00 of
                        // one day to 23:59:59.999 two days later is 2 days plus 86,399,999 ms,
                        // which divides down to 2; adding 1 gives "3D".
                        SpotOrderFilterPopView.this.dateFilterView.setText(String.format("%dD", Long.valueOf(((endMillis - startMillis) / SpotOrderFilterPopView.ONE_DAY_MILLIS) + 1)));
                    }
                    if (SpotOrderFilterPopView.this.listener != null) {
                        SpotOrderFilterPopView.this.listener.onFilterSelected(3, startMillis, endMillis);
                    }
                }
            });
        }
        this.dateRangeDialog.show();
    }

    public final void showOrderTypeSheet() {
        if (this.orderTypeSheet == null) {
            this.orderTypeSheet = new OrderTypeSheet(getContext());
            this.orderTypeSheet.setOnTypeSelectListener(new OrderTypeSheet.OnTypeSelectListener() {
                @Override
                public void onTypeSelected(int side, int type) {
                    if (SpotOrderFilterPopView.this.listener != null) {
                        // Only the listener is told; the type label on this row keeps its text.
                        SpotOrderFilterPopView.this.listener.onFilterSelected(2, side, type);
                    }
                }
            });
        }
        this.orderTypeSheet.show();
    }

    /**
     * Hidden filters are GONE, so they take no space.
     */
    public void setFilterVisibility(boolean showSymbol, boolean showType, boolean showDate) {
        this.symbolFilterView.setVisibility(showSymbol ? View.VISIBLE : View.GONE);
        this.typeFilterView.setVisibility(showType ? View.VISIBLE : View.GONE);
        this.dateFilterView.setVisibility(showDate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.tv_filter_symbol) {
            showSymbolPicker();
        } else if (view.getId() == ResourceIds.tv_filter_type) {
            showOrderTypeSheet();
        } else if (view.getId() == ResourceIds.tv_filter_date) {
            showTimeRangePicker();
        }
    }

    public void setOnSelectListener(OnFilterSelectListener onFilterSelectListener) {
        this.listener = onFilterSelectListener;
    }
}
