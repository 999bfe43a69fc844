/*
 * Holds one trading position as plain fields: entry, mark, liquidation and bankrupt prices, size,
 * margin and cost figures, realized and unrealized profit and loss, and mode, side and id strings.
 * Getters return fields as stored and setters store values as given, with no checks or derived
 * values. stopLossPrice and takeProfitPrice are public and have neither a getter nor a setter.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class PositionData {

    /**
     * Unset double fields read 0.0, so an unset price cannot be told apart from a real zero.
     */
    private double avgEntryPrice;
    private double bankruptPrice;
    private double buyValueCostRate;
    private String currency;
    /**
     * leverage, maintMarginRate and riskLimit are Strings, so arithmetic needs a parse first; for
     * example, Double.parseDouble("10") gives 10.0.
     */
    private String leverage;
    private double liquidationPrice;
    private String maintMarginRate;
    private String marginMode;
    /**
     * Double prices carry binary rounding, so sums can drift; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double markPrice;
    private double orderCost;
    private double posBalance;
    private double posCost;
    private double posMargin;
    private String posMode;
    /**
     * posSide and side are separate fields, each set and read on its own; setting one leaves the
     * other unchanged.
     */
    private String posSide;
    private String positionID;
    private double realizedPnL;
    private String riskLimit;
    private double sellValueCostRate;
    private String side;
    private double size;

    /**
     * Public with no accessors: both are read and written directly and read 0.0 until set.
     */
    public double stopLossPrice;
    public double takeProfitPrice;
    private String symbol;
    /**
     * term reads 0 until set.
     */
    private int term;
    private double unrealizedPnL;

    public double getAvgEntryPrice() {
        return avgEntryPrice;
    }

    public double getBankruptPrice() {
        return bankruptPrice;
    }

    public double getBuyValueCostRate() {
        return buyValueCostRate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLeverage() {
        return leverage;
    }

    public double getLiquidationPrice() {
        return liquidationPrice;
    }

    public String getMaintMarginRate() {
        return maintMarginRate;
    }

    public String getMarginMode() {
        return marginMode;
    }

    public double getMarkPrice() {
        return markPrice;
    }

    public double getOrderCost() {
        return orderCost;
    }

    public double getPosBalance() {
        return posBalance;
    }

    public double getPosCost() {
        return posCost;
    }

    public double getPosMargin() {
        return posMargin;
    }

    public String getPosMode() {
        return posMode;
    }

    public String getPosSide() {
        return posSide;
    }

    public String getPositionID() {
        return positionID;
    }

    public double getRealizedPnL() {
        return realizedPnL;
    }

    public String getRiskLimit() {
        return riskLimit;
    }

    public double getSellValueCostRate() {
        return sellValueCostRate;
    }

    public String getSide() {
        return side;
    }

    public double getSize() {
        return size;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getTerm() {
        return term;
    }

    public double getUnrealizedPnL() {
        return unrealizedPnL;
    }

    public void setAvgEntryPrice(double avgEntryPrice) {
        this.avgEntryPrice = avgEntryPrice;
    }

    public void setBankruptPrice(double bankruptPrice) {
        this.bankruptPrice = bankruptPrice;
    }

    public void setBuyValueCostRate(double buyValueCostRate) {
        this.buyValueCostRate = buyValueCostRate;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLeverage(String leverage) {
        this.leverage = leverage;
    }

    public void setLiquidationPrice(double liquidationPrice) {
        this.liquidationPrice = liquidationPrice;
    }

    public void setMaintMarginRate(String maintMarginRate) {
        this.maintMarginRate = maintMarginRate;
    }

    public void setMarginMode(String marginMode) {
        this.marginMode = marginMode;
    }

    public void setMarkPrice(double markPrice) {
        this.markPrice = markPrice;
    }

    public void setOrderCost(double orderCost) {
        this.orderCost = orderCost;
    }

    public void setPosBalance(double posBalance) {
        this.posBalance = posBalance;
    }

    public void setPosCost(double posCost) {
        this.posCost = posCost;
    }

    public void setPosMargin(double posMargin) {
        this.posMargin = posMargin;
    }

    public void setPosMode(String posMode) {
        this.posMode = posMode;
    }

    public void setPosSide(String posSide) {
        this.posSide = posSide;
    }

    public void setPositionID(String positionID) {
        this.positionID = positionID;
    }

    public void setRealizedPnL(double realizedPnL) {
        this.realizedPnL = realizedPnL;
    }

    public void setRiskLimit(String riskLimit) {
        this.riskLimit = riskLimit;
    }

    public void setSellValueCostRate(double sellValueCostRate) {
        this.sellValueCostRate = sellValueCostRate;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public void setUnrealizedPnL(double unrealizedPnL) {
        this.unrealizedPnL = unrealizedPnL;
    }
}
