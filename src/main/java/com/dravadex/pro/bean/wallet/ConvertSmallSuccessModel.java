/*
 * Public-field holder for one conversion result: from and to currency names and amounts, the
 * conversion price, and several status strings.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class ConvertSmallSuccessModel {
    
    public String deadline;
    public String type;
    public String status;
    public double fromAmount;
    public String fromCurrencyName;
    public double conversionPrice;
    public String tag;
    public double toAmount;
    public String fromUserID;
    public String toCurrencyName;
    
}
