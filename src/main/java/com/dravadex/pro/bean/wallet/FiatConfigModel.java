/*
 * Public-field holder of three strings for one fiat entry: fiat, name and unit.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class FiatConfigModel {
    
    public String fiat;
    public String name;
    public String unit;
    
}
