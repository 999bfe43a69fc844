/*
 * One spot fill (execution) row, parsed by position into the shared order fields plus the
 * execution ID, status, trade type, and executed quantities and fee.
 */
package com.dravadex.pro.manager.ws.funds.wo.item;

import androidx.annotation.Keep;

import org.json.JSONArray;

@Keep
public class WSSpotFillOrderModel extends WSSpotBaseOrderItem {

    // 附加字段
    public String execID;
    public String execStatus;
    public String tradeType;

    // deal fields
    public double execQuoteQty;
    public double execBaseQty;
    public double execFee;

    /**
     * index advances once per field, so the order of these lines is the row layout, and inserting
     * one line shifts every later field. Missing entries read as "" or 0. A null array throws on
     * the first read, and the catch leaves all fields as they were.
     */
    public void parse(JSONArray array) {
        try {
            int index = 0;
            this.userID = array.optString(index++);
            this.symbol = array.optString(index++);
            this.side = array.optString(index++);
            this.execStatus = array.optString(index++);
            this.orderID = array.optString(index++);
            this.clOrdID = array.optString(index++);
            this.execID = array.optString(index++);
            this.price = array.optDouble(index++, 0);
            this.avgPrice = array.optDouble(index++, 0);
            this.qtyType = array.optString(index++);
            this.baseQty = array.optDouble(index++, 0);
            this.quoteQty = array.optDouble(index++, 0);
            this.tradeType = array.optString(index++);
            this.execBaseQty = array.optDouble(index++, 0);
            this.execQuoteQty = array.optDouble(index++, 0);
            this.execFee = array.optDouble(index++, 0);
            this.feeCurrency = array.optString(index++);
            this.transactTimeNs = array.optLong(index++);
        } catch (Exception ignored) {
        }
    }
}
