/*
 * Holds a total count and a list of address rows, each with currency, chain, address, tag,
 * timestamps and flags.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AddressData
{
    public int total;
    public List<AddressItem> rows;


    /**
     * Serializable, so a row can travel through Java serialization. networkUnavailable starts true
     * until code sets it otherwise.
     */
    @Keep
    public static class AddressItem implements Serializable
    {
        public int ID;
        public double userID;
        public String currency;
        public String network;
        public String chain;
        public String chainDisplayName;
        public double chainID;
        public String address;
        /**
         * Starts as an empty string rather than null, so a row without a tag still yields a
         * string.
         */
        public String tag = "";
        public String remark;
        public double createTime;
        public double updateTime;
        public boolean binding;
        public boolean verifyTag;
        public double isDelete;
        public double currencyCode;
        // 客户端自定义字段，是否是可用的网络
        public boolean networkUnavailable = true;
    }
}
