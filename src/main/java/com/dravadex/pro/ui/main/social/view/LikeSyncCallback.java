/*
 * Receives the reply to the toggleLikes request sent by LikeSyncTask, a map of Like entries keyed
 * by string; neither handler changes the task or its view.
 */
package com.dravadex.pro.ui.main.social.view;

import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.HashMap;

import app.callback.RequestCallback;

public class LikeSyncCallback implements RequestCallback<HashMap<String, FeedAllData.Like>> {

    public final LikeSyncTask outer;

    public LikeSyncCallback(LikeSyncTask outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(HashMap<String, FeedAllData.Like> data) {
    }

    @Override
    public void onError(DravadexException e) {
        String errorMsg = e.errorMsg;
    }
}
