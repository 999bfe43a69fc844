/*
 * Parses a paged JSON list of trade executions, mapping each row with JsonUtils and running
 * calculate to add a formatted time and a percentage fee rate. Parsing errors are printed and
 * swallowed, so a bad row stops the loop but keeps the earlier rows.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ContractTradeOrderList  implements Serializable {

    public int total;
    public ArrayList<ContractTradeOrderItem> rows = new ArrayList<>();

    public void parseJson(String body) {
        try {
            JSONObject result = new JSONObject(body);
            total = result.optInt("total");
            JSONArray rows = result.optJSONArray("rows");
            // A missing rows array makes this call throw, which the catch below turns into an
            // empty list.
            if (rows.length() > 0) {
                for (int i = 0; i < rows.length(); i++) {
                    ContractTradeOrderItem item = JsonUtils.fromJson(rows.optString(i), ContractTradeOrderItem.class);
                    item.calculate();
                    this.rows.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static class ContractTradeOrderItem extends BaseContractOrderItem {
        public long transactTime;//成交时间
        public long actionTime;//创建订单时间
        public String orderID;//订单ID
        public String clOrdID;//用户自定义ID
        public String execID;
        public int vipLevel;
        public String currency = "";

        public double closedSize;
        public double fundingFeeByOrder;//挂单其资金费
        public double fundingFeeByTrade;//通过成交结算的资金费
        public String execInst;
        public String execStatus;
        public double execQty;//仓位订单的本次成交数量
        public double execPrice;//仓位订单的本次成交价格
        public double execValue;//仓位订单的本次成交额
        public double bonusChangedAmount;//当前体验金变动值
        public double cumBonusChangedAmount;
        public double openFeeByOrder;//挂单其手续费
        public double openFeeByTrade;//通过成交结算的手续费
        public double bonusPaidFee;//当前体验金支付的手续费
        public double cumBonusPaidFee;
        public double execFee;//仓位订单的本次成交手续费
        public double feeRate;

        public String ordType;
        public double closedPnl;//平仓盈亏
        public String tradeType;//成交行为状态
        /**
         * action and actionBy start as "" so that they read as empty rather than null when mapping
         * leaves them unset.
         */
        public String action = "";
        public String actionBy = "";
        public String positionID;//仓位ID
        public String positionName;
        public String timeStr = "";
        public String feeRateStr = "";
        public String timeInForce;
        public String trigger;

        public void calculate() {
            // The time comes from actionTime, not transactTime, and uses a fixed pattern.
            timeStr = DateUtils.formatDate(actionTime, "yyyy-MM-dd HH:mm:ss");
            // feeRate is a fraction turned into a percentage, so 0.0006 becomes 0.06 and then
            // "0.06%".
            double fee = feeRate * 100;
            feeRateStr = NumberFormatUtils.formatFixed(fee, 2) + "%";
        }

        /**
         * Exact, case-sensitive match on tradeType, so null or any other spelling returns false.
         */
        public boolean isFundingType() {
            return "Funding".equals(tradeType);
        }
    }
}
