/*
 * Shows one spot order that arrives in the intent as a serialized model: symbol, open or closed
 * status, type and side, a shortened order ID and a table of labeled rows. bindOrder reads symbol
 * names and precisions from MarketInfoCache and then picks one of two row layouts. Plain Limit
 * orders get seven rows; every other type gets six, and the order value row is dropped for market
 * types. setLimitRow and setRow fill a row's title and value views, while orderStatusText and
 * orderTypeText map raw status and type strings to display text.
 */
package com.dravadex.pro.ui.main.spot.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.ui.main.MainTabActivity;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;

import app.ui.ClipboardUtils;
import app.config.cache.MarketInfoCache;
import app.util.StringUtils;
import order.OrderTypes;
import compat.ColorUtil;

import java.util.Arrays;
import java.util.List;

public class SpotOrderDetailActivity extends BaseActivity {

    public TSpotOrderModel order;

    public static void start(Context context, TSpotOrderModel order) {
        Intent intent = new Intent(context, SpotOrderDetailActivity.class);
        intent.putExtra("KEY_MODEL", order);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activitySpotOrderDetail);
        // The model is read once here and bindOrder runs only from onCreate, so the screen shows
        // the order as it was when the screen started.
        order = (TSpotOrderModel) getIntent().getSerializableExtra("KEY_MODEL");
        bindOrder();
    }

    private void bindOrder() {
        ((TextView) findViewById(ResourceIds.symbolText))
                .setText(MarketInfoCache.getInstance().getSymbolDisplayName(order.symbol));
        // Status color and background come from comparing the localized text from orderStatusText
        // with the open string. New, PartiallyFilled and Triggered get the positive color and open
        // background; any other status, null included, gets the neutral color and closed
        // background.
        String openStatusText = getResources().getString(StringRes.orderStatusOpen);
        TextView statusView = findViewById(ResourceIds.statusText);
        statusView.setText(orderStatusText(order.ordStatus));
        statusView.setTextColor(ColorUtil.getColor(this,
                openStatusText.equalsIgnoreCase(orderStatusText(order.ordStatus)) ? ColorRes.positive : ColorRes.neutral));
        statusView.setBackgroundResource(openStatusText.equalsIgnoreCase(orderStatusText(order.ordStatus))
                ? DrawableRes.openStatusBackground : DrawableRes.closedStatusBackground);
        // ordType + side 组合，side 染色
        TextView typeSideView = findViewById(ResourceIds.typeText);
        typeSideView.setText(String.format("%s / %s", orderTypeText(order.ordType), order.side));
        // Side is matched without case, so buy and BUY also get the positive color; every other
        // side is shown in the negative color.
        typeSideView.setTextColor(ColorUtil.getColor(this, "Buy".equalsIgnoreCase(order.side) ? ColorRes.positive : ColorRes.negative));
        // 订单 ID 前 8 位 + copy
        TextView idView = findViewById(ResourceIds.orderIdText);
        // Requires an orderID of at least eight characters, since a shorter one throws here. The
        // copy button copies this shortened text, not the full ID.
        idView.setText(order.orderID.substring(0, 8));
        findViewById(ResourceIds.copyButton).setOnClickListener(v ->
                ClipboardUtils.copyText(this, idView.getText()));
        findViewById(ResourceIds.mainTabButton).setOnClickListener(v ->
                MainTabActivity.startWithTab(this, 3));

        String baseCoin = MarketInfoCache.getInstance().getCoinAlias(order.symbol);
        String quoteCoin = MarketInfoCache.getInstance().getCoinDisplayName(order.symbol);
        int basePrecision = MarketInfoCache.getInstance().getBasePrecision(order.symbol);
        int quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(order.symbol);

        // The three lists are walked together by index, so they must keep the same length and
        // order; in this branch all seven rows are filled, the last with -- as its value.
        if (order.ordType.equalsIgnoreCase("Limit")) {
            List<Integer> rowIds = Arrays.asList(
                    ResourceIds.firstRow, ResourceIds.secondRow, ResourceIds.thirdRow, ResourceIds.fourthRow,
                    ResourceIds.fifthRow, ResourceIds.sixthRow, ResourceIds.seventhRow);
            List<Integer> titleIds = Arrays.asList(
                    StringRes.orderPrice, StringRes.fillPrice, StringRes.quantity, StringRes.filledQuantity,
                    StringRes.filledAmount, StringRes.time, StringRes.noValueRowTitle);
            List<String> values = Arrays.asList(
                    StringUtils.addThousandsSeparators(order.priceStr) + " " + quoteCoin,
                    StringUtils.addThousandsSeparators(order.fillPriceStr) + " " + quoteCoin,
                    order.qtyStr + " " + baseCoin,
                    StringUtils.formatRoundedWithSeparators(order.cumBaseQty, basePrecision) + " " + baseCoin,
                    StringUtils.formatRoundedWithSeparators(order.cumQuoteQty, quotePrecision) + " " + quoteCoin,
                    order.timeShow,
                    "--");
            for (int i = 0; i < rowIds.size(); i++) {
                setLimitRow(rowIds.get(i), titleIds.get(i), values.get(i));
            }
        } else {
            // Non-limit orders use only six rows, so the seventh row is hidden here.
            findViewById(ResourceIds.seventhRow).setVisibility(View.GONE);
            boolean isMarket = OrderTypes.isMarketType(order.ordType);
            List<Integer> rowIds = Arrays.asList(
                    ResourceIds.firstRow, ResourceIds.secondRow, ResourceIds.thirdRow, ResourceIds.fourthRow,
                    ResourceIds.fifthRow, ResourceIds.sixthRow);
            List<Integer> titleIds = Arrays.asList(
                    StringRes.triggerPrice, StringRes.orderPrice, StringRes.quantity, StringRes.orderValue,
                    StringRes.time, StringRes.noValueRowTitle);
            String price = order.getOrderPriceStr();
            // When the price string is the literal Market it is shown as is; any other price gets
            // the quote coin appended.
            if (!"Market".equals(price)) {
                price = price + " " + quoteCoin;
            }
            List<String> values = Arrays.asList(
                    order.getTriggerPriceStr() + " " + quoteCoin,
                    price,
                    order.qtyStr + " " + baseCoin,
                    order.valueStr + " " + quoteCoin,
                    order.timeShow,
                    "--");
            for (int i = 0; i < rowIds.size(); i++) {
                // Index 3 is the order value row, and for market types setRow hides it instead of
                // filling it.
                setRow(rowIds.get(i), titleIds.get(i), values.get(i), i == 3 && isMarket);
            }
        }
    }

    public final void setLimitRow(int rowId, int titleId, String value) {
        View row = findViewById(rowId);
        ((TextView) row.findViewById(ResourceIds.titleText)).setText(titleId);
        ((TextView) row.findViewById(ResourceIds.valueText)).setText(value);
    }

    /**
     * A hidden row keeps its previous title and value, because the method returns before setting
     * them.
     */
    public final void setRow(int rowId, int titleId, String value, boolean hideForMarket) {
        View row = findViewById(rowId);
        if (hideForMarket) {
            row.setVisibility(View.GONE);
            return;
        }
        ((TextView) row.findViewById(ResourceIds.titleText)).setText(titleId);
        ((TextView) row.findViewById(ResourceIds.valueText)).setText(value);
    }

    /**
     * New, PartiallyFilled and Triggered count as open and are compared with case; every other
     * value, null included, maps to the closed string.
     */
    public final String orderStatusText(String status) {
        if (!"New".equals(status) && !"PartiallyFilled".equals(status) && !"Triggered".equals(status)) {
            return getResources().getString(StringRes.orderStatusClosed);
        }
        return getResources().getString(StringRes.orderStatusOpen);
    }

    /**
     * Only the exact string Limit is returned unchanged; other types that OrderTypes treats as
     * limit become Conditional-Limit, and everything else becomes Conditional-Market.
     */
    public final String orderTypeText(String ordType) {
        if (ordType.equals("Limit")) {
            return ordType;
        }
        if (OrderTypes.isLimitType(ordType)) {
            return "Conditional-Limit";
        }
        return "Conditional-Market";
    }
}
