/*
 * Plain public-field quote for converting a small balance: the currency pair, requested and
 * returned amounts, price, fee figures, scale and timeout.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class ConvertSmallQuoteModel{
    public String fromCurrency;
    public String toCurrency;
    public double requestAmount;
    public double responseAmount;
    public String conversionPrice;
    public double fee;
    public double feeRate;
    public String code;
    public double convertUsdtFee;
    /**
     * Scale and timeout are doubles here, unlike ConvertQuoteModel, which holds its timeout as a
     * long.
     */
    public double scale;
    public double timeOut;
}
