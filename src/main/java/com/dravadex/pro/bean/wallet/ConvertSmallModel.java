/*
 * Pairs an asset with a mutable selection flag for the small-balance conversion list.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;

@Keep
public class ConvertSmallModel {
    /**
     * Fixed at construction; only the selection flag can change afterwards.
     */
    final private CurrencyAssetModel asset;
    private boolean isSelected;

    public ConvertSmallModel(CurrencyAssetModel model, boolean selected) {
        this.asset = model;
        this.isSelected = selected;
    }

    public CurrencyAssetModel getAsset() {
        return asset;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
