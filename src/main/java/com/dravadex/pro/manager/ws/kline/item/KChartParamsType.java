package com.dravadex.pro.manager.ws.kline.item;

/**
 * Chart granularity that KlineDateFormat.formatTime uses to choose how a candle's date string is
 * laid out.
 */
public enum KChartParamsType {
    time,
    minute,  //分钟K线图切换参数
    hour,  //小时K线图 切换参数
    day,   //日K线图 切换参数
    week,  //周K线图 切换参数
    month; //月K线图 切换参数
}
