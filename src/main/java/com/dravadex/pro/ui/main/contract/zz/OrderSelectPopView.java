/*
 * Filter bar with four tappable labels (symbol, order type, status, time range); each opens a
 * picker whose choice updates its label and goes to OnSelectListener as a type code from 1 to 4
 * with a value. typeKind chooses the order-type list, and it decides whether the symbol label
 * opens a pair picker or the all/current symbol sheet. Each picker is built on first tap and
 * reused, so its items are fixed at that moment, and setTypeKind has to be called before the
 * order-type picker is first opened. The static name helpers turn the reported indices back into
 * strings.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.view.base.CurrencyPickerDialog;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.ui.dialogs.DateRangeDialog;

import app.config.cache.MarketInfoCache;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *
 * 当前仓位的筛选条件View
 */
public class OrderSelectPopView extends LinearLayout implements View.OnClickListener {

    public TextView symbolText;
    public TextView typeText;
    public TextView statusText;
    public TextView durationText;
    /**
     * Pickers stay null until first opened; each show method creates its own once and keeps it.
     */
    public ItemPickerSheet symbolTypePopup;
    public CurrencyPickerDialog pairPopup;
    public ItemPickerSheet orderTypePopup;
    public DateRangeDialog durationPopup;
    public ItemPickerSheet statusPopup;  // 状态筛选弹窗

    public interface OnSelectListener {
        /**
         * 筛选发生变动的回调
         *
         * @param type  选择类型，含义如下：
         *              1 - 交易对范围变更
         *              2 - 订单类型变更
         *              3 - 订单状态变更
         *              4 - 查询时间范围变更
         * @param value 当前选择索引。
         *              - 对于 type == 1：交易对范围索引或交易对在列表中的索引。
         *              - 对于 type == 2：订单类型索引。
         *              - 对于 type == 3：订单状态索引。
         *              - 对于 type == 4：选择最近天数时为天数，否则为开始时间（毫秒时间戳）。
         * @param endTime   查询时间范围的结束时间（毫秒时间戳）。
         *                  - 仅当 type == 4 时有意义；
         *                  - 其他情况下为 0。
         */
        void onSelect(int type, long value, long endTime);
    }


    public OnSelectListener selectListener;
    /**
     * Kept from initView because the pair picker is built with it rather than with getContext().
     */
    public Context context;
    public int typeKind = 0;  // 0=合约;  1=历史委托 2=历史成交

    public OrderSelectPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        View.inflate(context, ResourceIdsB.zz_view_order_select_pop, this);
        this.context = context;
        symbolText = findViewById(ResourceIds.symbol_filter);
        typeText = findViewById(ResourceIds.order_type_filter);
        statusText = findViewById(ResourceIds.status_filter);
        durationText = findViewById(ResourceIds.duration_filter);

        // 默认值
        symbolText.setText(getSymbolTypeList().get(0).textRes);
        typeText.setText(getOrderTypeList().get(0).textRes);
        statusText.setText(getOrderStatusList().get(0).textRes);
        durationText.setText("Last 30D");

        symbolText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        statusText.setOnClickListener(this);
        durationText.setOnClickListener(this);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * 控制各个筛选项的显隐
     */
    public void setColumnsVisible(boolean showSymbol, boolean showType,
                                  boolean showStatus, boolean showDuration) {
        symbolText.setVisibility(showSymbol ? VISIBLE : GONE);
        typeText.setVisibility(showType ? VISIBLE : GONE);
        statusText.setVisibility(showStatus ? VISIBLE : GONE);
        durationText.setVisibility(showDuration ? VISIBLE : GONE);
    }

    private List<ItemPickerSheet.Item> getSymbolTypeList() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.AllSymbols, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.CurrentSymbol, 1));
    }

    // 订单类型列表
    private List<ItemPickerSheet.Item> getOrderTypeList() {
        if (typeKind == 1) {
            return getHistoryTypeList();
        } else if (typeKind == 2) {
            return getTradeTypeList();
        }
        return getOpenTypeList();
    }

    private static List<ItemPickerSheet.Item> getHistoryTypeList() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.All, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.Limit, 1),
                new ItemPickerSheet.Item(0, ResourceIds2.Market, 2),
                new ItemPickerSheet.Item(0, ResourceIds2.Conditional, 3));
    }

    private static List<ItemPickerSheet.Item> getTradeTypeList() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.All, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.Trade, 1),
                new ItemPickerSheet.Item(0, ResourceIds2.Liq, 2),
                new ItemPickerSheet.Item(0, ResourceIds2.Funding, 3),
                new ItemPickerSheet.Item(0, ResourceIds2.ADL, 4));
    }

    private static List<ItemPickerSheet.Item> getOpenTypeList() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.All, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.Limit, 1),
                new ItemPickerSheet.Item(0, ResourceIds2.Conditional, 2),
                new ItemPickerSheet.Item(0, ResourceIds2.Trigger, 3),
                new ItemPickerSheet.Item(0, ResourceIds2.lz_zz_position_order_stop, 4));
    }

    // 状态列表
    public static List<ItemPickerSheet.Item> getOrderStatusList() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.zz_filter_status_all, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.Filled, 1),
                new ItemPickerSheet.Item(0, ResourceIds2.Cancelled, 2),
                new ItemPickerSheet.Item(0, ResourceIds2.Rejected, 3));
    }

    // 对应的状态字符串列表
    public static String getStatusName(int status) {
        // Maps a status index from getOrderStatusList to names; 0 (all) gives an empty string and
        // 2 gives two names joined by a comma. An index below 0 or above 3 throws an
        // IndexOutOfBoundsException.
        return Arrays.asList(
                "",
                "Filled",
                "Canceled,Deactivated",
                "Rejected"
        ).get(status);
    }

    /**
     * 0 gives an empty string, 1 gives "Limit" and 2 gives "Market", as in getHistoryTypeList. Any
     * other value gives all four conditional names joined by commas.
     */
    public static String getOrderTypeName(int orderType) {
        if (orderType == 0) {
            return "";
        } else if (orderType == 1) {
            return "Limit";
        } else if (orderType == 2) {
            return "Market";
        } else {
            return String.format("%s,%s,%s,%s",
                    "StopMarket",
                    "StopLimit",
                    "MarketIfTouched",
                    "LimitIfTouched");
        }
    }



    /**
     * Same lookup for getTradeTypeList indices 0 to 4, with 0 giving an empty string.
     */
    public static String getTradeKindName(int type) {
        return Arrays.asList(
                "",
                "Trade",
                "LiqTrade",
                "Funding",
                "AdlTrade"
        ).get(type);
    }

    // 状态选择弹窗：确认
    public final void onStatusSelected(int index, ItemPickerSheet.Item item) {
        statusText.setText(item.textRes);

        // 状态变化 -> 回调 type=3
        if (selectListener != null) {
            selectListener.onSelect(3, item.extra, 0L);
        }
    }

    // 合约类型确认
    public final void onSymbolTypeSelected(int index, ItemPickerSheet.Item item) {
        symbolText.setText(item.textRes);

        if (selectListener != null) {
            // item.extra 就是 index
            selectListener.onSelect(1, item.extra, 0L);
        }
    }

    /**
     * One list turns a picked symbol into an index and turns an index back into a symbol, so both
     * directions depend on the same order.
     */
    public static List<String> getPairsList() {
        return CurrencyPickerDialog.getSpotSymbols();
    }

    // 订单类型选择确认
    public final void onOrderTypeSelected(int index, ItemPickerSheet.Item item) {
        typeText.setText(item.textRes);
        if (selectListener != null) {
            // item.extra 就是 index
            selectListener.onSelect(2, item.extra, 0L);
        }
    }

    // 按索引取交易对名称
    public static String getPairName(int index) {
        // Index 0 and below, including the -1 reported for a symbol missing from the list, give an
        // empty string.
        return index <= 0 ? "" : getPairsList().get(index);
    }

    /**
     * 86,400,000 ms, used to turn a custom range into a day count.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    @Override
    public void onClick(View v) {
        // With typeKind above 0 the symbol filter chooses among single pairs; with 0 it only
        // chooses all symbols or the current one.
        if (v.getId() == ResourceIds.symbol_filter) {
            // 当前合约设置
            if (typeKind > 0) {
                showPairPopup();
            } else {
                showSymbolTypePopup();
            }
        } else if (v.getId() == ResourceIds.order_type_filter) {
            // 订单类型
            showOrderTypePopup();
        } else if (v.getId() == ResourceIds.status_filter) {
            // 状态
            showStatusPopup();
        } else if (v.getId() == ResourceIds.duration_filter) {
            // 时间范围
            showDurationPopup();
        }
    }

    // 时间范围
    public final void showDurationPopup() {
        if (durationPopup == null) {
            durationPopup = new DateRangeDialog(getContext());
            durationPopup.setRangeListener(new DateRangeDialog.RangeSelectListener() {
                @Override
                public void onRangeSelected(int fastRangeDays, long startDay, long endDay) {
                    long startTime = startDay;
                    long endTime = endDay;
                    // A quick range reports its day count as the value and the current time as the
                    // end; a custom range reports its start and end timestamps unchanged. The
                    // custom label counts both ends: an end two days after the start gives (2 ×
                    // 86,400,000) / 86,400,000 + 1 = 3, shown as 3D.
                    if (fastRangeDays > 0) {
                        durationText.setText(String.format("Last %dD", fastRangeDays));
                        startTime = fastRangeDays;
                        endTime = System.currentTimeMillis();
                    } else  {
                        long duration = (endDay - startDay) / ONE_DAY_MILLIS + 1;
                        durationText.setText(String.format("%dD", duration));
                    }

                    if (selectListener != null) {
                        selectListener.onSelect(4, startTime, endTime);
                    }
                }
            });
        }

        durationPopup.show();
    }

    // 设置选择的按钮状态
    public void setType(int index) {
        // 校验
        if (getOrderTypeList().size() - 1 < index) {
            // An index past the end of the current type list leaves the label unchanged; only the
            // label is set, and no picker is touched.
            return;
        }
        typeText.setText(getOrderTypeList().get(index).textRes);
    }

    public final void showStatusPopup() {
        if (statusPopup == null) {
            statusPopup = new ItemPickerSheet(getContext(), Gravity.CENTER);
            // The items and the handler are passed once, when the sheet is created; later taps
            // only call the plain show().
            statusPopup.show(getOrderStatusList(), this::onStatusSelected);
            statusPopup.setTitleText(ResourceIds2.StatusTitle);
        }
        statusPopup.show();
    }

    public final void showSymbolTypePopup() {
        if (symbolTypePopup == null) {
            symbolTypePopup = new ItemPickerSheet(getContext(), Gravity.CENTER);
            symbolTypePopup.show(getSymbolTypeList(), this::onSymbolTypeSelected);
            symbolTypePopup.setTitleText(ResourceIds2.SymbolTitle);
        }
        symbolTypePopup.show();

    }

    /**
     * 交易对选择弹窗
     */
    public final void showPairPopup() {
        if (pairPopup == null) {
            pairPopup = new CurrencyPickerDialog(context)
                    .setFutures(false)
                    .withAllLabel(context.getResources().getString(ResourceIds2.AllSymbols));
            pairPopup.initContent();
            pairPopup.setListener(new CurrencyPickerDialog.OnCurrencySelectListener() {
                @Override
                public void onCurrencySelected(String symbol) {
                    // indexOf gives -1 when the picked symbol is not in getPairsList, and that -1
                    // is passed on as the value; the label shows the MarketInfoCache display name
                    // rather than the raw symbol.
                    final int whichButton = getPairsList().indexOf(symbol);
                    symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
                    if (selectListener != null) {
                        selectListener.onSelect(1, whichButton, 0L);
                    }
                }
            });
            pairPopup.setTitleText(ResourceIds2.SymbolTitle);
            pairPopup.setSelectedPosition(0);
        }
        pairPopup.show();
    }

    public final void showOrderTypePopup() {
        // The list comes from getOrderTypeList at the first tap, so it reflects typeKind at that
        // moment only.
        if (orderTypePopup == null) {
            orderTypePopup = new ItemPickerSheet(getContext(), Gravity.CENTER);
            orderTypePopup.show(getOrderTypeList(), this::onOrderTypeSelected);
            orderTypePopup.setTitleText(ResourceIds2.OrderTypeTitle);
        }
        orderTypePopup.show();
    }

    /**
     * Only a positive type resets the symbol label, to the all-symbols text that fits the pair
     * picker it now opens; 0 leaves the label alone, and the order-type label is not refreshed
     * here.
     */
    public void setTypeKind(int type) {
        this.typeKind = type;
        if (type > 0) {
            symbolText.setText(getResources().getString(ResourceIds2.AllSymbols));
        }
    }
}
