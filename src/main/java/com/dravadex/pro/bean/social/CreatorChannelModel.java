/*
 * Holds one platform's channel settings: a minimum subscribe amount, maximum amounts per week,
 * month, quarter, year and forever, and integer minimum and maximum channel-name values.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class CreatorChannelModel {
   public String platform;
   public long createTime;
   public double maxQuarterlyAmount;
   public double maxWeeklyAmount;
   public double maxYearlyAmount;
   public double minSubscribeAmount;
   public int minChannelName;
   public double maxForeverAmount;
   public double maxMonthlyAmount;
   public int maxChannelName;
}
