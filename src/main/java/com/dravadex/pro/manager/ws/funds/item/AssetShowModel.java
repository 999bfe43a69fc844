/*
 * Plain data holder for one asset row: display strings plus a single numeric asset value, with no
 * behaviour.
 */
package com.dravadex.pro.manager.ws.funds.item;

import androidx.annotation.Keep;

@Keep
public class AssetShowModel {
    public String sName;
    public String symbolName;
    public String symbolNumber;
    public double asstvalue;
    public String image;

    public String symbolAllName;
    public String toUsdtNumber;
    public String toUsdNumber;
}
