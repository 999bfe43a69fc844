/*
 * Plain public-field limits for small-balance conversion: a list of filtered currencies plus
 * single and total amount ceilings.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ConvertSmallConfigModel {
    public List<String> filterCurrencyOfSmall;
    public double maxSingleAmountOfSmall;
    public double maxTotalAmountOfSmall;
}
