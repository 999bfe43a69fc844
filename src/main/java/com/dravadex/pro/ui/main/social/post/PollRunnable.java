/*
 * Runs on the view's queue once a stream reports success, ending the upload by calling
 * showUploadState.
 */
package com.dravadex.pro.ui.main.social.post;

public class PollRunnable implements Runnable {

    public final StreamPollCallback owner;

    public PollRunnable(StreamPollCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.showUploadState(owner.path, owner.item);
    }
}
