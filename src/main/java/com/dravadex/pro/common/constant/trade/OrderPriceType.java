/*
 * Names three price kinds an order can refer to: last, mark and index.
 */
package com.dravadex.pro.common.constant.trade;

public enum OrderPriceType {
    LastPrice,MarkPrice,IndexPrice
}
