/*
 * Builds display strings for one TPositionModel. The constructor caches the symbol's inverse flag,
 * currency names and precisions from MarketInfoCache. calcOthers() then reads market prices from
 * MarketListManager and formats size, entry, liquidation, margin, value, trailing stop and
 * liquidation distance, and calcPNL() adds PnL, percentage and currency-value text. The wrapper
 * keeps a reference to the model, writes positionModel.value back into it and, through
 * getUPNLByPrice(), updates the model's unrealizedPnL. Inverse contracts format money amounts with
 * basePrecision, linear ones with quotePrecision.
 */
package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

import java.io.Serializable;

import app.market.MarketListManager;

import app.util.StringUtils;
import app.util.NumberFormatUtils;

import app.config.cache.MarketInfoCache;

@Keep
public class TPositionModelWrapper implements Serializable{

    public String   symbol;
    public String   markPriceStr = "";
    public String   lpStr = "";
    public double   markPrice = 0.0;
    public double   lp = 0.0;
    public double   size = 0.0;
    public String   sizeStr = "";
    public String   side = "";

    public String   currency = "";
    public String   quoteCurrency = "";

    public String   baseCurrency;
    public TContractOrderModel actionOrder;

    //position info
    public String   entryPriceStr = "--"; //avg price
    public String   liquidationStr = "--";
    public String   marginStr = "--";
    public double   uoe = 0.0; //rate
    public String   uoeStr = "--";
    public double   unrealisedPnl = 0.0;
    public String   unrealisedPnlStr = "--";
    public String   distanceStr = "--";   //liquidation distance
    public String   roeStr = "--";

    public double   realisedPnl = 0.0;
    public String   realisedPnlStr = "--";

    public String   positionValueStr = "--"; //position value

    public String   trailingStop = "-/-";

    //currency
    public String   realisedValueStr = "--";
    public String   unrealisedValueStr = "--";

    public CalcPnlType calcPnlType;

    public int      pricePrecision;
    public int      quotePrecision;
    public int      basePrecision;
    public boolean  isInverse;

    public TPositionModel positionModel;
    public String positionID;


    public TPositionModelWrapper(TPositionModel positionModel, boolean markPriceType) {
        // A null model leaves every field at its default, such as "--" strings and zero values,
        // and skips all lookups.
        if (positionModel == null) {
            return;
        }
        this.symbol = positionModel.symbol;
        this.positionModel = positionModel;
        this.positionID = positionModel.positionID;
        this.calcPnlType = markPriceType ? CalcPnlType.MarkPrice : CalcPnlType.LastPrice;
        this.currency = positionModel.currency;

        this.isInverse = MarketInfoCache.getInstance().isInversePerpetual(this.symbol);
        this.quoteCurrency = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
        this.baseCurrency = MarketInfoCache.getInstance().getCoinAlias(this.symbol);
        this.pricePrecision = MarketInfoCache.getInstance().getPricePrecision(this.symbol);
        this.quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(this.symbol);
        this.basePrecision = MarketInfoCache.getInstance().getBasePrecision(this.symbol);
        // Must come after isInverse and the precisions are set, since every formatted value
        // depends on them.
        calcOthers();
    }

    private void calcOthers() {

        final ProductItemModel itemModel = MarketListManager.getInstance().getContractItem(symbol);
        // Without a contract item, lp stays 0 and lpStr stays empty.
        if (itemModel != null) {
            lp = itemModel.lastPrice;
            lpStr = itemModel.closeStr;
        }

        markPrice = MarketListManager.getInstance().getContractMarkPrice(symbol);

        markPriceStr = StringUtils.formatRoundedWithSeparators(markPrice,pricePrecision);

        size = positionModel.size;
        side = positionModel.side;
        // Inverse sizes are shown as whole numbers; linear sizes use the base precision.
        int sizePrecision = this.isInverse ?0 : basePrecision;
        sizeStr = StringUtils.formatRoundedWithSeparators(size,sizePrecision);
        entryPriceStr = StringUtils.formatRoundedWithSeparators(positionModel.entryPrice,pricePrecision);
        liquidationStr = StringUtils.formatRoundedWithSeparators(positionModel.liquidationPrice,pricePrecision);

        marginStr = StringUtils.formatRoundedWithSeparators(positionModel.margin,isInverse?basePrecision:quotePrecision);
        unrealisedPnl = positionModel.unrealizedPnL;
        realisedPnl = positionModel.realizedPnL;
        calcPNL();
        // Overwrites the model's value with plain division or multiplication, e.g. inverse size
        // 1000 at entry 50,000 gives 0.02.
        positionModel.value = isInverse ? size / positionModel.entryPrice : size * positionModel.entryPrice;

        positionValueStr = StringUtils.formatRoundedWithSeparators(positionModel.value,isInverse?basePrecision:quotePrecision);
            // The text is "offset/trigger" for TrailingTakeProfitPeg, "offset/-" for other pegs
            // and "-/-" without a trailing order id; pegPriceType must be non-null whenever the id
            // is set.
            if (positionModel.trailingStopOrderId != null) {
                if (positionModel.pegPriceType.equals("TrailingTakeProfitPeg")) {

                    trailingStop = String.format("%s/%s",positionModel.pegOffsetValueStr,positionModel.trailingTriggerPriceStr);

                } else {

                    trailingStop = String.format("%s/-",positionModel.pegOffsetValueStr);
                }

            }else{
                trailingStop = "-/-";
            }
        // Absolute gap between mark and liquidation prices, e.g. 51,000 and 45,000 give 6,000.
        double value = Math.abs(NumberFormatUtils.subtract2(markPrice,positionModel.liquidationPrice));
        distanceStr = StringUtils.formatRoundedWithSeparators(value,pricePrecision);
        }

    private void calcPNL() {

        int precision = isInverse ? basePrecision : quotePrecision;
        unrealisedPnlStr = StringUtils.formatRoundedWithSeparators(unrealisedPnl, precision);

        // Unrealized PnL as a percentage of margin, e.g. 12.5 over 250 gives 5, shown with two
        // decimals, a percent sign and a leading plus when PnL is positive; zero over zero yields
        // NaN, which becomes an empty string.
        uoe = unrealisedPnl * 100.0 / positionModel.margin;

        if (Double.isNaN(uoe)) {
            uoeStr = "";
        } else {
            uoeStr = NumberFormatUtils.formatFixedHalfUp(uoe, 2) + "%";
        }
        if (unrealisedPnl > 0) {
            uoeStr = "+" + uoeStr;
        }

        realisedPnlStr = StringUtils.formatRoundedWithSeparators(realisedPnl, precision);

        // roe comes from TPositionModel.calculate(), but its plus prefix follows realisedPnl.
        roeStr = NumberFormatUtils.formatFixed(positionModel.roe, 2) + "%";
        if (realisedPnl > 0) {
            roeStr = "+" + roeStr;
        }

        double pulPrice = MarketListManager.getInstance().getContractMarkPrice(symbol);
        double unrealisedPnl2Value = this.unrealisedPnl;
        double realisedPnl2Value = this.realisedPnl;

        // Inverse PnL is scaled by the current mark price, e.g. 0.01 at 50,000 gives 500.
        if (isInverse) {
            unrealisedPnl2Value = unrealisedPnl2Value * pulPrice;
            realisedPnl2Value = realisedPnl2Value * pulPrice;
        }

        // When the quote currency equals ExchangeService's currency code, amounts get two decimals
        // and that currency name; otherwise ExchangeService formats them.
        if (this.quoteCurrency.equals(ExchangeService.getInstance().getCurrencyCode())) {
            String strUnrealisedPnl = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(unrealisedPnl2Value, 2));
            String strRealisedPnl = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(realisedPnl2Value, 2));
            unrealisedValueStr = String.format("%s %s", strUnrealisedPnl, this.quoteCurrency);
            realisedValueStr = String.format("%s %s", strRealisedPnl, this.quoteCurrency);
        } else {
            unrealisedValueStr = ExchangeService.getInstance().formatPlain(unrealisedPnl2Value);
            realisedValueStr = ExchangeService.getInstance().formatPlain(realisedPnl2Value);
        }
    }

    private double getInitMargin() {
        double initMargin = isInverse ? NumberFormatUtils.divide2(size ,positionModel.avgEntryPrice): NumberFormatUtils.multiply2(size , positionModel.avgEntryPrice);
        initMargin = initMargin / positionModel.leverage;
        return initMargin;
    }

    public String getUPNLByPrice(double markPrice) {

        // A non-positive price returns the last formatted string unchanged; otherwise the model
        // recalculates its PnL and every PnL string here is rebuilt.
        if (markPrice > 0.0) {
            unrealisedPnl = this.positionModel.getUPNLByPrice(markPrice);
            this.calcPNL();
        }
        return unrealisedPnlStr;
    }

    public enum CalcPnlType {
        MarkPrice,LastPrice;
    }
}
