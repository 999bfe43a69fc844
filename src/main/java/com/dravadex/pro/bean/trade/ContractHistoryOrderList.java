/*
 * Parses a paged JSON response of contract order history. Each row is mapped from its JSON text by
 * JsonUtils and then run through calculate, which fills display strings from MarketInfoCache
 * metadata. A nested fill model parses a single fill record in one of two field layouts and later
 * formats its value for a chosen side mode. Parsing failures are printed and swallowed, so callers
 * keep whatever rows were added before the error.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import app.trade.calc.PositionSizer;
import app.config.cache.MarketInfoCache;
import symbol.SymbolUtils;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ContractHistoryOrderList implements Serializable {

    public int total;
    public ArrayList<ContractHistoryOrderItem> rows = new ArrayList<>();

    /**
     * total comes from the response. When rows exist and total is zero or negative, it falls back
     * to the row count, so total 0 with 3 rows gives 3. With no rows, the response total is kept
     * as sent.
     */
    public void parseJson(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            total = jsonObject.optInt("total", 0);
            JSONArray jsonArray = jsonObject.optJSONArray("rows");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each row is turned back into a string and mapped on its own. calculate runs
                    // before the add, so every stored item already has its display strings.
                    ContractHistoryOrderItem item = JsonUtils.fromJson(jsonArray.optString(i), ContractHistoryOrderItem.class);
                    item.calculate();
                    rows.add(item);
                }
                total = total > 0 ? total : rows.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    static public class ContractHistoryOrderItem extends BaseContractOrderItem {
        public String orderID;//订单ID
        public String clOrdID;//用户自定义ID
        public String execStatus;
        public String timeInForce;
        public String execInst;

        public String ordType;
        public String execQtyValueStr;
        public String leaveQtyValueStr;//挂单量
        public String orderQtyValueStr;
        public double orderQty;//数量
        public double displayQty;
        public boolean reduceOnly;

        //止盈/止损
        public String stopDirection;
        public String trigger;//触发方式
        public String tpTrigger;
        public String slTrigger;
        public double takeProfitPrice;
        public double stopLossPrice;
        public double leavesQty;//剩余数量
        public double leavesValue;
        public double cumQty;//已经成交量
        public double cumValue;//已经成交金额
        public double stopPrice;//触发条件
        public double cumClosedSize;//仓位订单的已成交数量
        public double cumFee;//仓位订单的已成交手续费
        public double curLeverage;
        public double closedSize;
        public double closedPnl;
        public double price;//委托价格
        public String ordStatus;

        //追踪委托
        public double pegOffsetPrice;
        public double pegOffsetRate;
        public String pegPriceType;

        public long actionTime;
        public String action;
        public String actionBy;
        public String baseSymbol;
        public long createTime;//创建订单时间

        public double feeRate;
        public String margin = "--";
        public String orderQtyStr = "--";
        public String timeStr = "--";
        public String fillPriceStr = "--";
        public String fillOrderPriceStr = "--";
        public String triggerPriceStr = "--";
        public String type = "--";
        public String status = "--";
        public boolean isLiq = false;
        public String quoteCurrency;
        public int quotePrecision;
        public boolean isFilled = false;

        /**
         * Builds "fill/order" text. The order part is "Market" for the three market-style types
         * and the formatted limit price otherwise. The fill part is the average fill price, or
         * "--" when price or cumQty is zero. As a side effect it also stores the fill part in
         * fillPriceStr.
         */
        private String getFillOrderPriceStr() {
            fillPriceStr = "--";
            // This local shadows the field of the same name and holds the symbol's price
            // precision, not the quote currency scale.
            int quotePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            String orderType;
            if (Arrays.asList("Market", "StopMarket", "MarketIfTouched").contains(ordType)) {//市价
                orderType = "Market";
            } else {
                orderType = StringUtils.formatRoundedWithSeparators(price, quotePrecision);//保留位数
            }
            if (price == 0.0 || cumQty == 0.0) {
                fillPriceStr = "--";
            } else {
                // Inverse perpetuals divide quantity by value; other symbols divide value by
                // quantity. For example, cumValue 5000 and cumQty 0.1 give an average price of
                // 50000 before formatting.
                if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
                    fillPriceStr = StringUtils.formatRoundedWithSeparators(cumQty / cumValue, quotePrecision);//保留位数
                } else {
                    fillPriceStr = StringUtils.formatRoundedWithSeparators(cumValue / cumQty, quotePrecision);//保留位数
                }
            }
            return fillPriceStr + "/" + orderType;
        }

        private String getTriggerPriceStr() {
            // Returns "--" for an unspecified direction or a zero stop price, the formatted stop
            // price only for symbols in the spot set, and an empty string for any other symbol.
            if ("UNSPECIFIED".equals(stopDirection) || 0 == stopPrice) {
                return "--";
            } else {
                if (MarketInfoCache.getInstance().getSpotSymbols().contains(symbol)) {
                    return StringUtils.formatRoundedWithSeparators(stopPrice, MarketInfoCache.getInstance().getPricePrecision(symbol));//保留位数
                } else
                    return "";
            }
        }

        /**
         * Derives display fields from symbol and the mapped numbers, so symbol must already be
         * set. timeStr uses actionTime, not createTime.
         */
        public void calculate() {
            baseSymbol = SymbolUtils.getBaseCurrency(symbol);
            quoteCurrency = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
            quotePrecision = MarketInfoCache.getInstance().getCurrencyValueScale(quoteCurrency);
            margin = MarketInfoCache.getInstance().getSettleCoin(symbol);
            orderQtyStr = NumberFormatUtils.formatPlainTrimmed(orderQty);
            fillOrderPriceStr = getFillOrderPriceStr();
            triggerPriceStr = getTriggerPriceStr();
            timeStr = DateUtils.formatDate(actionTime, "yyyy-MM-dd HH:mm:ss");
        }
    }

    @Keep
    static public class TContractOrderFilledModel implements Serializable {
        public long transactTime;//成交时间

        public String transactQtyRq;//成交数量
        public double transactQty;//成交数量

        public double transactPriceEp;
        public double tradingPnlEv;
        public double tradingFeeEv;

        public String timeStr = "--";
        public String transactPriceStr = "--";
        public String tradingPnlStr = "--";
        public String tradingFeeStr = "--";

        private boolean isTwoWaySymbol;
        private int quotePrecision;
        private String symbol;

        public String transactValueStr;// 成交价值

        /**
         * Mode 1 shows the raw quantity for two-way symbols and otherwise calcMinQty at the base
         * currency's scale. Mode 2 uses calcMaxQty at the stored quotePrecision, and other modes
         * show the raw quantity string.
         */
        public void calFillValueStr(int sideModel) {
            if (sideModel == 1) {
                if (isTwoWaySymbol) {
                    transactValueStr = transactQtyRq;
                    return;
                }
                transactValueStr = NumberFormatUtils.trimTrailingZeros(StringUtils.formatRoundedWithSeparators(PositionSizer.calcMinQty(symbol, transactPriceEp, transactQty), MarketInfoCache.getInstance().getCurrencyValueScale(SymbolUtils.getBaseCurrency(symbol))));
            } else if (sideModel == 2) {
                transactValueStr = NumberFormatUtils.trimTrailingZeros(StringUtils.formatRoundedWithSeparators(PositionSizer.calcMaxQty(symbol, transactPriceEp, transactQty), quotePrecision));
            } else {
                transactValueStr = transactQtyRq;
            }
        }

        public void parseJson(JSONObject jsonObject, boolean isTwoWaySymbol, String baseSymbol, int quotePrecision) {
            transactTime = jsonObject.optLong("transactTime");
            this.isTwoWaySymbol = isTwoWaySymbol;
            // The baseSymbol argument becomes the symbol that calFillValueStr later passes to
            // PositionSizer and SymbolUtils.
            this.symbol = baseSymbol;
            this.quotePrecision = quotePrecision;
            // Two-way symbols read string fields ending in Rq, Rp and Rv and parse them; other
            // symbols read numeric Ep and Ev fields directly.
            if (isTwoWaySymbol) {
                transactQtyRq = jsonObject.optString("transactQtyRq");
                transactQty = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(transactQtyRq);
                transactPriceEp = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(jsonObject.optString("transactPriceRp"));//成交价格
                tradingPnlEv = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(jsonObject.optString("tradingPnlRv"));//已实现盈亏
                tradingFeeEv = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(jsonObject.optString("tradingFeeRv"));
            } else {
                // optLong drops any fractional part of the quantity, and the string form is
                // rebuilt from that whole number, so 12.7 becomes 12.
                transactQty = jsonObject.optLong("transactQty");
                transactQtyRq = NumberFormatUtils.formatPlainTrimmed(transactQty);
                transactPriceEp = jsonObject.optDouble("transactPriceEp");//成交价格
                tradingPnlEv = jsonObject.optDouble("tradingPnlEv");//已实现盈亏
                tradingFeeEv = jsonObject.optDouble("tradingFeeEv");
            }
        }
    }
}
