/*
 * Plain public-field record of a conversion quote: code, price, returned amount and a timeout.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class ConvertQuoteModel{

    public String code;
    public String conversionPrice;
    public String responseAmount;
    public long timeOut;
}
