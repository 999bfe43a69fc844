/*
 * Passes each code picked in the reaction popup on to the select listener given to EmojiCountView
 * and drops the index; with a null listener the pick is ignored.
 */
package com.dravadex.pro.ui.main.social.view;

import app.callback.IndexedCallback;

public class EmojiSelectForwarder implements IndexedCallback<String> {
    public final EmojiCountView owner;
    public final EmojiCountView.OnEmojiSelectListener listener;

    public EmojiSelectForwarder(EmojiCountView owner, EmojiCountView.OnEmojiSelectListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResult(String code, int index) {
        if (this.listener != null) {
            this.listener.onEmojiSelected(code);
        }
    }
}
