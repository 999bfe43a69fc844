/*
 * Names four trigger bases: Price, ROI, PNL and OFFSET.
 */
package com.dravadex.pro.common.constant.trade;

public enum TriggerByType {
    Price,ROI,PNL,OFFSET
}
