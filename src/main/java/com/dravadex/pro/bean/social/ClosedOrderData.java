/*
 * Describes one closed order or position. Prices and sizes are Strings, while ROI, PnL, leverage
 * and fee are doubles and the close time is a long. Each wire field is bound to its Java field
 * through Gson's @SerializedName. The getters and setters only read and assign.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ClosedOrderData {

   /**
    * The serialized name matches the field name. The Java field can be renamed without changing
    * the JSON key, but editing this string changes the key.
    */
   @SerializedName("avgClosedPrice")
   private String avgClosedPrice;

   @SerializedName("avgOpenPrice")
   private String avgOpenPrice;

   @SerializedName("closedRoi")
   private double closedRoi;

   /**
    * This getter comes before the field it returns, which Java allows because field order within a
    * class does not matter to methods.
    */
   public double getCumClosedPnl() {
      return cumClosedPnl;
   }

   /**
    * closedTime is a raw long; unlike ActivitiesEntity, this class has no formatting helper.
    */
   @SerializedName("closedTime")
   private long closedTime;

   @SerializedName("cumClosedPnl")
   private double cumClosedPnl;

   /**
    * cumClosedSize is also a String, so it keeps whatever text the source gave.
    */
   @SerializedName("cumClosedSize")
   private String cumClosedSize;

   @SerializedName("curLeverage")
   private double curLeverage;

   @SerializedName("currency")
   private String currency;

   @SerializedName("exchangeFee")
   private double exchangeFee;

   @SerializedName("orderId")
   private String orderId;

   @SerializedName("posSide")
   private String posSide;

   @SerializedName("side")
   private String side;

   @SerializedName("symbol")
   private String symbol;

   @SerializedName("tradeType")
   private String tradeType;


   public String getAvgClosedPrice() {
      return avgClosedPrice;
   }

   public String getAvgOpenPrice() {
      return avgOpenPrice;
   }

   public double getClosedRoi() {
      return closedRoi;
   }

   public long getClosedTime() {
      return closedTime;
   }

   public String displayPnlType = "";

   public String getCumClosedSize() {
      return cumClosedSize;
   }

   public double getCurLeverage() {
      return curLeverage;
   }

   public String getCurrency() {
      return currency;
   }

   public double getExchangeFee() {
      return exchangeFee;
   }

   public String getOrderId() {
      return orderId;
   }

   public String getPosSide() {
      return posSide;
   }

   public String getSide() {
      return side;
   }

   public String getSymbol() {
      return symbol;
   }

   public String getTradeType() {
      return tradeType;
   }

   /**
    * Setters store values as given. A null string or NaN double passes through unchanged.
    */
   public void setAvgClosedPrice(String avgClosedPrice) {
      this.avgClosedPrice = avgClosedPrice;
   }

   public void setAvgOpenPrice(String avgOpenPrice) {
      this.avgOpenPrice = avgOpenPrice;
   }

   public void setClosedRoi(double closedRoi) {
      this.closedRoi = closedRoi;
   }

   public void setClosedTime(long closedTime) {
      this.closedTime = closedTime;
   }

   public void setCumClosedPnl(double cumClosedPnl) {
      this.cumClosedPnl = cumClosedPnl;
   }

   public void setCumClosedSize(String cumClosedSize) {
      this.cumClosedSize = cumClosedSize;
   }

   public void setCurLeverage(double curLeverage) {
      this.curLeverage = curLeverage;
   }

   public void setCurrency(String currency) {
      this.currency = currency;
   }

   public void setExchangeFee(double exchangeFee) {
      this.exchangeFee = exchangeFee;
   }

   public void setOrderId(String orderId) {
      this.orderId = orderId;
   }

   public void setPosSide(String posSide) {
      this.posSide = posSide;
   }

   public void setSide(String side) {
      this.side = side;
   }

   public void setSymbol(String symbol) {
      this.symbol = symbol;
   }

   public void setTradeType(String tradeType) {
      this.tradeType = tradeType;
   }
}
