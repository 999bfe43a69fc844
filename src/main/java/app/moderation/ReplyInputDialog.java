/*
 * Displays a reply text given to bind and, on submit, passes that same text with the feed to an
 * OnReplySubmitListener before closing. There is no input field, so what is submitted is exactly
 * what was bound.
 */
package app.moderation;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravadex.pro.bean.social.FeedAllData;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import styles.StyleRes;

import dialog.BaseDialog;

public class ReplyInputDialog extends BaseDialog {
    public TextView titleView;
    public Button submitButton;
    public OnReplySubmitListener listener;
    public FeedAllData.FeedData feed;
    public String replyText;

    public ReplyInputDialog(Context context, OnReplySubmitListener listener) {
        super(context, 2, StyleRes.dialogTheme);
        this.listener = listener;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onSubmitClick(View view) {
        // Needs both a listener and a bound feed; otherwise the tap is ignored and the dialog
        // stays open.
        if (listener != null && feed != null) {
            listener.onSubmit(feed, replyText);
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_reply_input;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(ResourceIds.close).setOnClickListener(v -> onCloseClick(v));

        titleView = findViewById(ResourceIds.title);
        if (replyText != null) {
            titleView.setText(replyText);
        }

        submitButton = findViewById(ResourceIds.submit);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    public void bind(FeedAllData.FeedData feed, String replyText) {
        this.feed = feed;
        this.replyText = replyText;
        // Before bindView runs the values are only stored; bindView later copies a non-null
        // replyText into the title.
        if (titleView == null) {
            return;
        }
        titleView.setText(replyText);
    }

    public interface OnReplySubmitListener {
        public void onSubmit(FeedAllData.FeedData feed, String content);
    }
}
