/*
 * Kept bean for a favorites list: a total and rows, each holding a symbol, status and order
 * number.
 */
package com.dravadex.pro.bean.market;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FavoriteEntity {
    public int total;
    /**
     * Unlike the rows in HomeBannerResp, this has no initializer and is null until set.
     */
    public List<FavorItemModel> rows;

    @Keep
    public static class FavorItemModel {
        public String symbol;
        public int status;
        public int orderNum;
    }
}
