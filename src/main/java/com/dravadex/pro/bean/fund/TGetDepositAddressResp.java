/*
 * Holds a deposit address and its tag, both defaulting to empty strings, plus an ID and two flags.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

@Keep
public class TGetDepositAddressResp {
    public String address = ""; //链地址信息
    public String tag = ""; //tag地址信息
    public int ID;
    public boolean defaultFlag;//是否为默认地址
    public boolean notice; //是否已提示风险
}
