/*
 * Receives the reply to the toggleLikes request from EmojiCountView.syncNewLike; neither handler
 * changes the view, so counts stay as set locally whether the request succeeds or fails.
 */
package com.dravadex.pro.ui.main.social.view;

import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.HashMap;

import app.callback.RequestCallback;

public class SyncNewLikeCallback implements RequestCallback<HashMap<String, FeedAllData.Like>> {

    public final EmojiCountView owner;

    public SyncNewLikeCallback(EmojiCountView view) {
        this.owner = view;
    }

    @Override
    public void onSuccess(HashMap<String, FeedAllData.Like> data) {
    }

    @Override
    public void onError(DravadexException e) {
        String errorMsg = e.errorMsg;
    }
}
