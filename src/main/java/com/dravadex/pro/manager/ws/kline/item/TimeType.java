/*
 * Lists the kline time intervals as enum constants, including a none value.
 */
package com.dravadex.pro.manager.ws.kline.item;

public enum TimeType {
    L1,
    M1, M5, M15, M30, H1, H4, D1, D7, D30, More,
    none,
    M3, H2, H3, H6, H12;
}
