/*
 * Field holder for the identifiers, side, and action and transaction times returned when a
 * contract order is created.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

@Keep
public class TCreateContractResp {
    public String orderID;
    public String clOrdID;
    public String orderType;
    public String symbol;
    public String side;

    public long actionTimeNs;
    public long transactTimeNs;
}
