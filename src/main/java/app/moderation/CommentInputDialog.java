/*
 * Collects the text of a comment on a feed post, optionally marked anonymous, and hands it to an
 * OnCommentSubmitListener. bind stores the post and the comment being answered and may run before
 * or after bindView; whichever runs second puts that comment's author nickname in the title.
 * Submitting reports the feed, comment, anonymous flag and typed text, then closes the dialog.
 */
package app.moderation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.bean.social.FeedAllData;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import styles.StyleRes;

import dialog.BaseDialog;

public class CommentInputDialog extends BaseDialog {
    public TextView titleView;
    public Button submitButton;
    public EditText inputEdit;
    public RelativeLayout anonymousLayout;
    public ImageView anonymousIcon;
    public TextView counterView;
    public OnCommentSubmitListener listener;
    public FeedAllData.FeedData feed;
    public CommentsModel comment;
    /**
     * Flipped by each tap on the anonymous row; the row's icon shows the current value.
     */
    public boolean anonymous = false;
    /**
     * Used only for the counter text, e.g. 37 typed characters show as "37/200"; nothing here
     * stops longer input.
     */
    public int maxLength = 200;

    public CommentInputDialog(Context context, OnCommentSubmitListener listener) {
        super(context, 2, StyleRes.dialogTheme);
        this.listener = listener;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onAnonymousToggle(View view) {
        anonymous = !anonymous;
        anonymousIcon.setImageResource(
                (anonymous ? ResourceIdsA.ic_checked : ResourceIdsA.ic_unchecked)
        );
    }

    private void onSubmitClick(View view) {
        // Without a listener or a bound feed the tap does nothing and the dialog stays open.
        if (listener != null && feed != null) {
            listener.onSubmit(feed, comment, anonymous, inputEdit.getText().toString());
            dismiss();
        }
    }

    private void setCounterText(int length) {
        counterView.setText(length + "/" + maxLength);
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_comment_input;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(ResourceIds.close).setOnClickListener(v -> onCloseClick(v));

        titleView = findViewById(ResourceIds.title);
        // Covers bind having run before the views existed; a null comment leaves the title as laid
        // out.
        if (comment != null) {
            titleView.setText(comment.user.nickName);
        }

        inputEdit = view.findViewById(ResourceIds.input);
        anonymousLayout = view.findViewById(ResourceIds.anonymousLayout);
        anonymousIcon = view.findViewById(ResourceIds.anonymousIcon);
        counterView = findViewById(ResourceIds.counter);
        anonymousLayout.setOnClickListener(v -> onAnonymousToggle(v));

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the counter follows pastes and deletions too.
                setCounterText(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton = findViewById(ResourceIds.submit);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    public void bind(FeedAllData.FeedData feed, CommentsModel comment) {
        this.feed = feed;
        this.comment = comment;
        // Before bindView the values are only stored and bindView fills the title later; once the
        // views exist, comment must be non-null because its user's nickname is read directly.
        if (titleView == null) {
            return;
        }
        titleView.setText(comment.user.nickName);
    }

    public interface OnCommentSubmitListener {
        public void onSubmit(FeedAllData.FeedData feed, CommentsModel comment, boolean anonymous, String content);
    }
}
