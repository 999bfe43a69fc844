package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

/**
 * Plain holder for one order's timing; nothing here computes delayTime or ws_diff_time from the
 * other fields.
 */
@Keep
public class OrderDelayEntity {
    public String  orderId;
    public String  clOrderId;
    public long    httpRespTime; //http response time
    public long    wsRespTime;   //ws push response time
    public long    delayTime;    //delay time
    public long    ws_diff_time; //ws diff http timestamp
}
