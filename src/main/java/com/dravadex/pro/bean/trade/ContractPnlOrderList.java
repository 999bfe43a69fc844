/*
 * Parses a paged JSON list of closed-PnL records, mapping each row with JsonUtils and running
 * calculate to build signed PnL and ROI strings. Parsing errors are printed and swallowed. If the
 * response has no rows array, the length call throws and the list stays empty.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import app.config.cache.MarketInfoCache;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ContractPnlOrderList implements Serializable {

    public int total;
    public ArrayList<ContractPnlOrderItem> rows = new ArrayList<>();

    public void parseJson(String body) {
        try {
            JSONObject result = new JSONObject(body);
            // total is taken as sent; unlike the history list, it has no fallback to the row
            // count.
            total = result.optInt("total");
            JSONArray rows = result.optJSONArray("rows");
            if (rows.length() > 0) {
                for (int i = 0; i < rows.length(); i++) {
                    ContractPnlOrderItem item = JsonUtils.fromJson(rows.optString(i), ContractPnlOrderItem.class);
                    item.calculate();
                    this.rows.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static class ContractPnlOrderItem extends BaseContractOrderItem {

        public double bonusPaidFundingFeeByOrder;//体验金分得的资金费
        public double bonusOpenPaidFee;//体验金分得的开仓手续费
        public double curLeverage;//杠杆
        public double avgOpenPrice;//开仓均价
        public double price;//委托价格
        public double avgClosedPrice;//平仓均价
        public double cumClosedSize;//平仓委托数量
        public double totalBonusUsed;//总体验金价值
        public double fundingFeeByOrder;//资金费用
        public double openFeeByOrder;//成交手续费
        public double closedPnl;//平仓盈亏
        public double realizedPnl;//平仓盈亏
        public double totalTradingFee;
        public double cumBonusPaidPnl;//已经使用的体验金
        public double cumBonusPaidFee;//已经使用的体验金手续费
        public double cumClosedFee;//累计交易手续费
        public double closedRoi;//已实现收益 超出时抹平成100
        public long closedTime;//每笔交易平仓的时间
        public int term;//仓位的开平仓轮数
        public String currency = "";
        public double totalBonusPaidFee;//体验金手续费
        public double exchangeFee;
        public double liqFee;//强平费
        public String orderID;//订单ID
        public String clOrdID;//用户自定义ID
        public String positionID;//仓位ID
        public double liqPrice;//强平价格
        public String execInst;
        public String tradeType;

        public String closedRoiStr;
        public String closedPnlStr;
        public String timeStr;

        /**
         * The sign comes from closedPnl and is applied to both strings, with absolute values
         * formatted after it, so closedPnl 2 with closedRoi -5 gives "+5.00%".
         */
        public void calculate() {
            timeStr = DateUtils.formatDate(closedTime, "yyyy-MM-dd HH:mm:ss");

            // Amount precision comes from the perpetual lookup for this symbol, not from the
            // settlement currency.
            int spotAmountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
            String operator = closedPnl >= 0 ? "+" : "-";

            closedPnlStr = operator + StringUtils.formatRoundedWithSeparators(Math.abs(closedPnl), spotAmountPrecision);//已实现盈亏
            // Clamps closedRoi to the range -100 to 100 and writes it back to the field, so -150
            // becomes -100 and shows as "-100.00%" when closedPnl is negative.
            closedRoi = Math.max(Math.min(closedRoi, 100.0), -100.0);

            closedRoiStr = operator + NumberFormatUtils.formatFixed(Math.abs(closedRoi), 2) + "%";//已实现盈亏比例

        }
    }
}
