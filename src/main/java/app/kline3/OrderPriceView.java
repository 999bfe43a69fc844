/*
 * Drives a price panel with a main price, a sub line, and high, low and turnover for spot or
 * contract markets. For spot, the sub line is the last price converted into the display currency.
 * For contracts, the user picks a price type that is stored in KlineTimeSettings. The panel then
 * draws that price on the main line, with another labelled price on the sub line. Data comes from
 * MarketListManager snapshots plus pushed trade and candle updates, and each update method acts
 * only for certain price types.
 */
package app.kline3;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.callback.IndexedCallback;
import app.market.MarketListManager;
import app.config.cache.MarketInfoCache;
import app.util.StringUtils;

import bean.KLineBundle;
import bean.PriceInfo;

import order2.OrderPriceTypes;

import settings.KlineTimeSettings;

import compat.ColorUtil;

import java.util.List;

public class OrderPriceView extends BaseItemView {
    public TextView markPriceText;
    public TextView lastPriceText;
    public TextView fiatPriceText;
    public TextView highText;
    public TextView lowText;
    public TextView turnoverText;
    public IndexedCallback<OrderPriceType> priceTypeCallback;
    public String symbol;
    /**
     * Number of decimal places for the symbol, read from MarketInfoCache by setSymbol and used
     * whenever a numeric price is formatted.
     */
    public int scale;
    /**
     * Null until setPriceTypeCallback runs. Until then every contract branch matches no type and
     * draws nothing.
     */
    public OrderPriceType priceType;

    public OrderPriceView(Context context, View rootView, boolean spot) {
        super(context, rootView, spot);
    }

    public OrderPriceType getPriceType() {
        return this.priceType;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // The scale is read before refreshPrice, so the first draw already uses the new symbol's
        // precision.
        this.scale = MarketInfoCache.getInstance().getPricePrecision(symbol);
        refreshPrice();
    }

    /**
     * Reads the stored type index, shows its label and sets priceType. It then reports the type to
     * the callback right away, so the callback fires once here and again on each later change.
     */
    public void setPriceTypeCallback(IndexedCallback<OrderPriceType> callback) {
        this.priceTypeCallback = callback;

        int contractPriceType = KlineTimeSettings.getContractPriceType();
        this.markPriceText.setText(OrderPriceTypes.labelIdAt(contractPriceType));
        OrderPriceType priceType = OrderPriceTypes.priceTypeAt(contractPriceType);
        this.priceType = priceType;

        this.priceTypeCallback.onResult(priceType, contractPriceType);
    }

    public void refreshPrice() {
        if (this.spot) {
            SpotListItemModel item = MarketListManager.getInstance().getSpotItem(this.symbol);
            if (item != null) {
                double lastPrice = item.price;
                this.lastPriceText.setText(StringUtils.formatTruncatedWithSeparators(lastPrice, this.scale));
                double fiatPrice = ExchangeService.getInstance().convertAmount(lastPrice);
                String unitIsoCode = ExchangeService.getInstance().getDisplayCurrency();
                // Math.max(2, scale) gives the fiat amount at least two decimals: scale 0 formats
                // with 2, while scale 6 formats with 6.
                this.fiatPriceText.setText(String.format("≈ %s %s", StringUtils.formatRoundedWithSeparators(fiatPrice, Math.max(2, this.scale)), unitIsoCode));
                bindSpotInfo(item);
            }
        } else {
            ContractListItemModel item = MarketListManager.getInstance().getContractItem(this.symbol);
            // Contracts draw here only under LastPrice: the last price string goes on the main
            // line and the labelled mark price on the sub line. The other types are drawn by the
            // candle callbacks.
            if (item != null && this.priceType == OrderPriceType.LastPrice) {
                String contractPriceStr = item.priceStr;
                this.lastPriceText.setText(contractPriceStr);
                bindMarkPrice(item.markPriceStr, getString2(ResourceIds2.kline_mark));
                bindContractInfo(item);
            }
        }
    }

    public void onTradeUpdate(PriceInfo info) {
        if (this.spot) {
            SpotListItemModel item = MarketListManager.getInstance().getSpotItem(this.symbol);
            if (item != null) {
                // A null info falls back to the snapshot price, so a call with null works as a
                // plain spot refresh.
                double price = info != null ? info.price : item.price;
                this.lastPriceText.setText(StringUtils.formatTruncatedWithSeparators(price, this.scale));
                double fiatPrice = ExchangeService.getInstance().convertAmount(price);
                String unit = ExchangeService.getInstance().getDisplayCurrency();
                this.fiatPriceText.setText(String.format("≈ %s %s", StringUtils.formatRoundedWithSeparators(fiatPrice, Math.max(2, this.scale)), unit));
                bindSpotInfo(item);
            }
        } else {
            ContractListItemModel item = MarketListManager.getInstance().getContractItem(this.symbol);
            if (item != null && this.priceType == OrderPriceType.LastPrice) {
                // For contracts with null info, only the labelled mark line and the stats are
                // redrawn from the snapshot, and the main line is left unchanged.
                if (info == null) {
                    bindMarkPrice(item.markPriceStr, getString2(ResourceIds2.kline_mark));
                    bindContractInfo(item);
                } else {
                    this.lastPriceText.setText(info.symbol);
                }
            }
        }
    }

    /**
     * The main price's color follows the item's rise flag. The sub line's color is left to
     * bindMarkPrice.
     */
    public final void bindSpotInfo(SpotListItemModel info) {
        this.highText.setText(info.highStr);
        this.lowText.setText(info.lowStr);
        this.turnoverText.setText(info.turnoverStr);
        int colorId = info.isRise ? ColorRes.color_rise : ColorRes.color_fall;
        this.lastPriceText.setTextColor(ColorUtil.getColor(context, colorId));
    }

    /**
     * Does the same as bindSpotInfo, for the contract item type.
     */
    public final void bindContractInfo(ContractListItemModel info) {
        this.highText.setText(info.highStr);
        this.lowText.setText(info.lowStr);
        this.turnoverText.setText(info.turnoverStr);
        int colorId = info.isRise ? ColorRes.color_rise : ColorRes.color_fall;
        this.lastPriceText.setTextColor(ColorUtil.getColor(context, colorId));
    }

    public void onKLineUpdate(KLineBundle data) {
        // Spot ignores candle updates. With IndexPrice selected, the latest candle's close becomes
        // the main price and the last price moves to the sub line, read when the runnable runs on
        // the UI thread; the other types are drawn by refreshPrice and onKLineMarkUpdate.
        if (!this.spot && this.priceType == OrderPriceType.IndexPrice && !data.entities.isEmpty()) {
            this.lastPriceText.post(new Runnable() {
                @Override
                public void run() {
                    double markPrice = data.entities.get(data.entities.size() - 1).getClosePrice();
                    String priceStr = StringUtils.formatTruncatedWithSeparators(markPrice, scale);
                    OrderPriceView.this.lastPriceText.setText(priceStr);

                    ContractListItemModel info = MarketListManager.getInstance().getContractItem(OrderPriceView.this.symbol);
                    // Without a snapshot item the main price still updates, but the stats and the
                    // last-price sub line keep their old values.
                    if (info == null) {
                        return;
                    }

                    bindContractInfo(info);
                    bindMarkPrice(info.priceStr, getString2(ResourceIds2.kline_last));
                }
            });
        }
    }

    public void onKLineMarkUpdate(KLineBundle data) {
        // Mark candles feed two types. Under LastPrice the close fills the sub line as the mark
        // price. Under MarkPrice it becomes the main price and the snapshot's last price moves to
        // the sub line. Under IndexPrice the close is not used.
        if (!this.spot && !data.entities.isEmpty()) {
            this.lastPriceText.post(new Runnable() {
                @Override
                public void run() {
                    double markPrice = data.entities.get(data.entities.size() - 1).getClosePrice();
                    String priceStr = StringUtils.formatTruncatedWithSeparators(markPrice, scale);
                    if (OrderPriceView.this.priceType == OrderPriceType.LastPrice) {
                        bindMarkPrice(priceStr, getString2(ResourceIds2.kline_mark));
                    } else if (OrderPriceView.this.priceType == OrderPriceType.MarkPrice) {
                        OrderPriceView.this.lastPriceText.setText(priceStr);
                        ContractListItemModel item = MarketListManager.getInstance().getContractItem(OrderPriceView.this.symbol);
                        if (item != null) {
                            bindContractInfo(item);
                            bindMarkPrice(item.priceStr, getString2(ResourceIds2.kline_last));
                        }
                    }
                }
            });
        }
    }

    // Shows the label in a muted color followed by the price in the highlight color.
    public final void bindMarkPrice(String markPriceStr, String tipStr) {
        String content = String.format("%s %s", tipStr, markPriceStr);
        int color1 = ColorUtil.getColor(this.context, ColorRes.market_item_hignlight_color_gay);
        int color2 = ColorUtil.getColor(this.context, ColorRes.switch_text_select_color);
        int length = tipStr.length();
        ForegroundColorSpan spanTip = new ForegroundColorSpan(color1);
        ForegroundColorSpan spanMark = new ForegroundColorSpan(color2);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // For tip "Mark" and price "100.5", content is "Mark 100.5": the muted span covers 0–4
        // and the highlight 4–10, including the space.
        builder.setSpan(spanTip, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(spanMark, length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.fiatPriceText.setText(builder);
    }

    @Override
    public void initViews() {
        this.lastPriceText = findView(ResourceIds.tv_last_price);
        this.fiatPriceText = findView(ResourceIds.tv_sub_price);
        this.highText = findView(ResourceIds.tv_high);
        this.lowText = findView(ResourceIds.tv_low);
        this.turnoverText = findView(ResourceIds.tv_turnover);
        // This view holds the price-type label, not a price.
        this.markPriceText = findView(ResourceIds.tv_price_type);
    }

    @Override
    public void onSetup() {
    }

    @Override
    public void bindListeners() {
        View markPriceView = findView(ResourceIds.layout_price_type);
        if (this.spot) {
            // The selector is hidden for spot but still gets its listener.
            markPriceView.setVisibility(View.GONE);
        }

        markPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemPickerSheet sheet = new ItemPickerSheet(context, Gravity.CENTER);
                sheet.setTitleText(ResourceIds2.price_type);

                // The sheet opens with the stored index preselected, the same value
                // setPriceTypeCallback reads.
                final List<ItemPickerSheet.Item> items = OrderPriceTypes.buildTertiaryOptions();
                final int position = KlineTimeSettings.getContractPriceType();
                sheet.show(position, items, (selectIndex, item) -> onPriceTypeSelected(selectIndex, item));
                sheet.show();
            }

            public final void onPriceTypeSelected(int selectIndex, ItemPickerSheet.Item item) {
                // The type comes from the item's extra value, which is also what gets stored and
                // reported, rather than from selectIndex.
                OrderPriceType selectedPriceType = OrderPriceTypes.priceTypeAt(item.extra);
                // Picking the type already shown does nothing: nothing is stored and the callback
                // is not called.
                if (OrderPriceView.this.priceType == selectedPriceType) {
                    return;
                }

                OrderPriceView.this.priceType = selectedPriceType;
                OrderPriceView.this.markPriceText.setText(item.textRes);
                KlineTimeSettings.setContractPriceType(item.extra);
                // setPriceTypeCallback must have run before any pick, because the callback is
                // called here without a null check.
                OrderPriceView.this.priceTypeCallback.onResult(OrderPriceView.this.priceType, item.extra);
            }
        });
    }
}
