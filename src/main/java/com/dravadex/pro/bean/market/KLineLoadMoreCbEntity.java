/*
 * Kept holder that pairs a list of KLineEntity objects with a KlineRequest in public fields.
 */
package com.dravadex.pro.bean.market;

import androidx.annotation.Keep;

import com.dravadex.view.kline.KLineEntity;

import kline.KlineRequest;

import java.util.List;

@Keep
public class KLineLoadMoreCbEntity {
    public List<KLineEntity> data;
    public KlineRequest param;

    /**
     * Stores both references as given; the list is not copied, so later changes to it are seen
     * through this object.
     */
    public KLineLoadMoreCbEntity(List<KLineEntity> data, KlineRequest param) {
        this.data = data;
        this.param = param;
    }
}
