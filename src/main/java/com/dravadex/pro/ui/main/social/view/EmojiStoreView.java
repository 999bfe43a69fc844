/*
 * Lays out one 28 dp square cell per reaction name in a wrapping flexbox, which EmojiCountView
 * uses as its popup content. Tapping a cell reports its reaction code to the listener set by
 * setEmojiClick. The index is always 0. Until a listener is set, taps do nothing.
 */
package com.dravadex.pro.ui.main.social.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.flexbox.FlexboxLayout;

import app.resources.ColorRes;

import app.callback.IndexedCallback;

import app.util.EmojiUtils;
import app.util.DisplayUtils;

import compat.ColorUtil;

public class EmojiStoreView extends FlexboxLayout {

    public IndexedCallback<String> emojiClickListener;

    public EmojiStoreView(Context context) {
        super(context);
        initEmojis(context);
    }

    private void initEmojis(Context context) {
        // Fixed size in pixels; with 4 dp side padding each emoji text gets 20 dp of width inside
        // the cell.
        int itemSize = DisplayUtils.dpToPx(28);

        for (int i = 0; i < EmojiUtils.getInstance().getReactionNames().size(); i++) {
            String likeCode = EmojiUtils.getInstance().getReactionNames().get(i);
            String emoji = EmojiUtils.getInstance().getReactionEmoji(likeCode);

            AppCompatTextView emojiView = new AppCompatTextView(context);
            emojiView.setText(emoji);
            emojiView.setPadding(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(2));
            emojiView.setTextSize(14);
            emojiView.setTextColor(ColorUtil.getColor(context, ColorRes.emojiText));

            LayoutParams params = new LayoutParams(itemSize, itemSize);
            // Gives 4 dp gaps between cells in a row and 6 dp above each cell.
            params.setMargins(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(2));
            emojiView.setLayoutParams(params);

            emojiView.setOnClickListener(v -> onEmojiClicked(likeCode, v));

            addView(emojiView);
        }
    }

    public final void onEmojiClicked(String likeCode, View v) {
        if (emojiClickListener != null) {
            // EmojiSelectForwarder reads only the code, not this index.
            emojiClickListener.onResult(likeCode, 0);
        }
    }

    public void setEmojiClick(IndexedCallback<String> emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }
}
