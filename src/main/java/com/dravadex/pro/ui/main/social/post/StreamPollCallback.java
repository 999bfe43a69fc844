/*
 * Handles each stream-status response during video polling, moving the bar to pollCount + 95
 * percent and scheduling PollRunnable once the JSON field "streamStatus" reads "Success" in any
 * case.
 */
package com.dravadex.pro.ui.main.social.post;

import android.text.TextUtils;

import app.callback.RequestCallback;

import com.dravadex.pro.network.exception.DravadexException;

import org.json.JSONException;
import org.json.JSONObject;

import media.MediaItem;

public class StreamPollCallback implements RequestCallback<String> {

    public final PostImageView view;
    public final MediaItem item;
    public final String path;

    public StreamPollCallback(PostImageView view, MediaItem item, String path) {
        this.view = view;
        this.item=item;
        this.path = path;
    }

    @Override
    public void onError(DravadexException exception) {
        // A failed request still advances the bar; the timer in pollUploadStatus sends the next
        // poll.
        view.updatePollProgress(view.pollCount + 95, item.size);
    }

    @Override
    public void onSuccess(String response) {
        view.updatePollProgress(view.pollCount + 95, item.size);
        // Empty or unparsable responses leave polling to continue on its timer.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            String streamStatus = object.optString("streamStatus");
            if ("Success".equalsIgnoreCase(streamStatus)) {
                view.updatePollProgress(100, item.size);
                // Waiting 1 second lets the 100% state show before showUploadState switches the
                // controls.
                view.postDelayed(new PollRunnable(this), 1000L);
            }
        } catch (JSONException ignored) {
        }
    }
}
