/*
 * Builds a horizontally scrolling row with one tappable emoji per reaction name, in EmojiUtils'
 * order. A tap reports the code to the bound listener. If bindInput set an EditText, the tap also
 * inserts the emoji text at its cursor. Before bindInput is called, taps do nothing.
 */
package com.dravadex.pro.ui.main.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ColorRes;

import app.callback.IndexedCallback;

import app.util.EmojiUtils;
import app.util.DisplayUtils;

import compat.ColorUtil;

public class EmojiStoreHorizontalView extends HorizontalScrollView {
    public EditText targetEditText;
    public IndexedCallback<String> emojiListener;
    public LinearLayout emojiRow;

    public EmojiStoreHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        emojiRow = new LinearLayout(context);
        emojiRow.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < EmojiUtils.getInstance().getReactionNames().size(); i++) {
            String likeCode  = EmojiUtils.getInstance().getReactionNames().get(i);
            String emoji = EmojiUtils.getInstance().getReactionEmoji(likeCode);

            AppCompatTextView emojiView = new AppCompatTextView(context);
            emojiView.setText(emoji);
            emojiView.setPadding(DisplayUtils.dpToPx(12),  DisplayUtils.dpToPx(0),  DisplayUtils.dpToPx(0),  DisplayUtils.dpToPx(0));
            emojiView.setTextSize(14);
            emojiView.setTextColor(ColorUtil.getColor(context, ColorRes.emojiText));

            emojiView.setOnClickListener(v -> insertEmoji(likeCode , v));

            emojiRow.addView(emojiView);
        }

        addView(emojiRow);
    }

    public final void insertEmoji(String likeCode, View v) {
        if (emojiListener != null) {
            emojiListener.onResult(likeCode, 0);
        }

        if (targetEditText != null) {
            String input = targetEditText.getText().toString();
            String emoji = EmojiUtils.getInstance().getReactionEmoji(likeCode);
            int cursor = targetEditText.getSelectionStart();
            // A negative selection start means no cursor, so the emoji goes at the end.
            if (cursor < 0) cursor = input.length();

            // Text "ab" with the cursor at 1 becomes "a", then the emoji, then "b".
            if (cursor < input.length()) {
                input = input.substring(0, cursor) + emoji + input.substring(cursor);
            } else {
                input += emoji;
            }

            // Replacing the whole text resets the selection, which is why the cursor is set again
            // below.
            targetEditText.setText(input);
            // Counts UTF-16 units, so an emoji of two units inserted at cursor 1 moves the cursor
            // to 3.
            cursor += emoji.length();
            targetEditText.setSelection(cursor);  // 光标移到插入的表情之后
        }
    }

    public void bindInput(EditText input, IndexedCallback<String> listener) {
        this.targetEditText = input;
        this.emojiListener = listener;
    }
}
