/*
 * Parses a paged JSON list of position history records, mapping each row with JsonUtils. calculate
 * then builds a close time plus signed PnL and ROI strings from the current term's realised PnL
 * and the position value. Errors are printed and swallowed, leaving any rows added so far.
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
public class ContractPositionRecordList implements Serializable {

    public int total;//历史仓位
    public ArrayList<ContractPositionRecordItem> rows = new ArrayList<>();

    public void parseJson(String body) {
        try {
            JSONObject result = new JSONObject(body);
            total = result.optInt("total");
            JSONArray rows = result.optJSONArray("rows");
            // A response without a rows array throws here, and the catch leaves the list empty.
            if (rows.length() > 0) {
                for (int i = 0; i < rows.length(); i++) {
                    ContractPositionRecordItem item = JsonUtils.fromJson(rows.optString(i), ContractPositionRecordItem.class);
                    item.calculate();
                    this.rows.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static class ContractPositionRecordItem extends BaseContractOrderItem {

        public int id;
        public String activityID;
        public double totalOpenedFee;

        public double totalOpenedSize;//累计开仓数量
        public double totalClosedSize;//累计平仓数量
        public double totalClosedFee;//平仓手续费

        public double totalClosedValue;//平仓价值
        public double totalAvgClosePrice;//平均平仓价格
        public double totalOpenedValue;//开仓价值
        public double totalAvgOpenedPrice;//平均开仓价格

        public double size;//单笔仓位数量
        public double value;//单笔仓位价值

        public double displayLeverage;//当前杠杆
        public double leverage;//当前杠杆
        public double avgEntryPrice;//持仓均价
        public double maxLeverage;//最大杠杆
        public double curTermFundingFee;//单笔仓位资金费用
        public double curTermSize;
        public double curTermOpenFee;//单笔仓位开仓手续费
        public double curTermRealisedPnl;//单笔仓位已实现盈亏
        public double maxPositionSize;//	最大仓位数量
        public double maxPositionValue;//	最大仓位价值
        public long closeTime;//单仓最后一次平仓时间
        public String positionID;//仓位ID
        public String curPositionStatus;//仓位状态
        public String currency = "";
        public String posMode;//仓位模式
        public String positionName;

        public String timeStr;//平仓时间
        public String closedRoiStr;//已实现收益 超出时抹平成100
        public String closedPnlStr; //已实现盈亏
        public String positionStatus;//仓位变化

        public void calculate() {
            timeStr = DateUtils.formatDate(closeTime, "yyyy-MM-dd HH:mm:ss");
            int spotAmountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
            // The sign of curTermRealisedPnl decides the prefix of both strings; the numbers
            // themselves are shown as absolute values.
            String operator = curTermRealisedPnl >= 0 ? "+" : "-";
            closedPnlStr = operator + StringUtils.formatRoundedWithSeparators(Math.abs(curTermRealisedPnl), spotAmountPrecision);//已实现盈亏
            // ROI is realised PnL over position value times 100, clamped to the range -100 to 100
            // and made absolute. PnL -5 on value 200 gives 2.5 and "-2.50%". Zero PnL with zero
            // value gives 0, while nonzero PnL with zero value divides to infinity and clamps to
            // 100.
            double closedRoi = value == 0 && curTermRealisedPnl == 0 ? 0 : Math.abs(Math.max(Math.min(curTermRealisedPnl / value * 100, 100.0), -100.0));
            closedRoiStr = operator + NumberFormatUtils.formatFixed(closedRoi, 2) + "%";//已实现盈亏比例
        }
    }
}
