/*
 * Callback for a favorites load started by MarketFavorPage's pull-to-refresh; it holds the page,
 * logs on success and does nothing on error.
 */
package com.dravadex.pro.ui.main.market.tab;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import logging.AppLog;

public class FavoriteCallback implements RequestCallback<FavoriteEntity> {
    public final MarketFavorPage page;

    public FavoriteCallback(MarketFavorPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(FavoriteEntity data) {
        AppLog.debug("");
    }

    @Override
    public void onError(DravadexException exception) {
    }
}
