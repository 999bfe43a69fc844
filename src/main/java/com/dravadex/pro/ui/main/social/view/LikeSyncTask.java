/*
 * EmojiCountView posts this Runnable after a chip tap; when run, it sends the feed's whole like
 * list through SocialManager.toggleLikes, skipping a null feed id or an empty list.
 */
package com.dravadex.pro.ui.main.social.view;

import com.dravadex.pro.manager.social.SocialManager;

import java.util.List;

public class LikeSyncTask implements Runnable {
    public final EmojiCountView owner;
    public final String feedId;
    public final List likes;

    public LikeSyncTask(EmojiCountView owner, String feedId, List likes) {
        this.owner = owner;
        this.feedId = feedId;
        this.likes = likes;
    }

    @Override
    public void run() {
        // likes is the view's own list, so the request carries the counts as they stand at run
        // time.
        if (this.feedId == null || this.likes.isEmpty()) return;
        SocialManager.getInstance().toggleLikes(this.feedId, this.likes, new LikeSyncCallback(this));
    }
}
