/*
 * Collects a new comment or a reply in a dialog, counts characters against a configurable limit,
 * and hands a filled CommentPostRequest to a CommentSubmitListener. getLayoutId supplies the
 * layout, and bindView, an override of BaseDialog, looks up the views, wires the emoji panel, the
 * counter and the buttons, and switches the header into reply mode when isReply is set. A tap on
 * submit runs onSubmitClicked, which rejects over-long text, and then submitComment, which rejects
 * empty text, builds the request from the anonymous and commentType fields as they stand at that
 * moment, notifies the listener and dismisses. Reply ids and the recipient nickname come from
 * parentComment.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.callback.IndexedCallback;
import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.util.StringUtils;

import theme.StyleRes;

import com.bumptech.glide.Glide;
import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.ui.main.social.view.EmojiStoreHorizontalView;

import dialog.BaseDialog;

import ui2.ToastHelper;

import compose.CommentPostRequest;

public class CommentInputDialog extends BaseDialog {

    public EditText commentInput;
    public Button submitButton;
    public CommentSubmitListener listener;
    /**
     * Read only when a comment is submitted, so setAnonymous can still change it while the dialog
     * is open.
     */
    public boolean anonymous;
    public boolean isReply;
    /**
     * Stays 0 unless setCommentType is called; like anonymous, it is copied into each request at
     * submit time.
     */
    public int commentType;
    /**
     * Comment being replied to; only the second constructor sets it, so with the first one the
     * reply header shows no avatar or nickname.
     */
    public CommentsModel parentComment;

    public EmojiStoreHorizontalView emojiView;
    public TextView counterText;
    public TextView titleText;
    public TextView nicknameText;
    public ImageView avatarView;
    public CardView replyCard;
    public TextView subtitleText;
    public TextView emojiToggle;

    /**
     * Fallback limit; bindView replaces it with the configured maxCommentLength whenever
     * ConfigManager.socialFeedPost is loaded.
     */
    public int maxLength = 200;

    /**
     * For replies the three trailing strings are derived from parentComment; for a plain comment
     * they are all empty strings.
     */
    public interface CommentSubmitListener {
        void onCommentSubmit(CommentPostRequest comment, boolean isReply, String parentCommentId, String grandCommentId, String toUser);
    }

    public CommentInputDialog(@NonNull Context context, final CommentSubmitListener listener,
                              boolean anonymous,
                              boolean isReply) {
        super(context, 2, StyleRes.dialog_theme);
        this.listener = listener;
        this.anonymous = anonymous;
        this.isReply = isReply;
    }

    /**
     * Constructor for replies: comments becomes parentComment, the source of the avatar, the
     * nickname and the reply ids passed to the listener.
     */
    public CommentInputDialog(@NonNull Context context, final CommentSubmitListener listener,
                              CommentsModel comments,
                              boolean anonymous,
                              boolean isReply) {
        super(context, 2, StyleRes.dialog_theme);
        this.listener = listener;
        this.anonymous = anonymous;
        this.isReply = isReply;
        this.parentComment = comments;
    }


    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_comment_input;
    }

    @Override
    public void bindView(View v) {
        // 点击叉图标  -> 取消
        v.findViewById(ResourceIds.iv_close).setOnClickListener(this::onCancel);

        // 点击空白区域隐藏emoji
        v.setOnClickListener(this::hideEmoji);


        // The limit must be known before the counter text and the text watcher use it; a
        // configured 500, for example, gives an initial counter of 0/500.
        maxLength = ConfigManager.socialFeedPost == null ?
                200 : ConfigManager.socialFeedPost.maxCommentLength;
        emojiView = findViewById(ResourceIds.emoji_view);
        commentInput = findViewById(ResourceIds.et_comment);
        submitButton = findViewById(ResourceIds.btn_submit);
        counterText = findViewById(ResourceIds.tv_counter);
        titleText = findViewById(ResourceIds.tv_title);
        nicknameText = findViewById(ResourceIds.tv_nickname);
        avatarView = findViewById(ResourceIds.iv_avatar);
        replyCard = findViewById(ResourceIds.card_reply);
        subtitleText = findViewById(ResourceIds.tv_subtitle);
        emojiToggle = findViewById(ResourceIds.tv_emoji);

        counterText.setText("0/" + maxLength);

        // 点击显示emoji
        emojiToggle.setOnClickListener(this::toggleEmoji);
        // 绑定输入
        emojiView.bindInput(commentInput, new IndexedCallback<String>() {
            @Override
            public void onResult(String result, int reqCode) {
            }
        });
        // 输入框获取焦点隐藏emoji
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // INVISIBLE rather than GONE keeps the panel's space reserved in the layout,
                    // here and in hideEmoji, toggleEmoji and onSubmitClicked.
                    emojiView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 是否是回复的标题内容
        if (isReply) {
            // Reply mode only swaps texts and shows the nickname and the reply card; a plain
            // comment keeps the layout's default title, subtitle and hint.
            titleText.setText(ResourceIds2.reply_title);
            nicknameText.setVisibility(View.VISIBLE);
            replyCard.setVisibility(View.VISIBLE);
            subtitleText.setText(ResourceIds2.reply_subtitle);
            commentInput.setHint(this.context.getText(ResourceIds2.reply_hint));

            // 设置用户头像和昵称
            if (parentComment != null && parentComment.user != null) {
                // 加载Avatar
                Glide.with(this.context)
                        .load(DomainConfig.resolveImageUrl(parentComment.user.photoUri))
                        .placeholder(ResourceIdsA.ic_default_avatar)
                        .into(avatarView);
                nicknameText.setText(parentComment.user.nickName);
            }
        }

        // Fires on every change, including clearInput and emoji insertion, so the counter always
        // matches the current length.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Update the character count as text changes
                updateCounter(charSequence.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        submitButton.setOnClickListener(this::onSubmitClicked);

        // Emptying the field runs the watcher once more, which resets the counter to 0/maxLength
        // in the positive colour.
        clearInput();
    }

    /**
     * Closes without submitting; the typed text stays in the field.
     */
    private void onCancel(View v) {
        // 如果键盘打开关闭键盘
        hideKeyboard(this.context);
        commentInput.clearFocus();
        dismiss();
    }


    /**
     * Takes the token from this dialog's own window rather than from the given context; any
     * exception is swallowed, so a failure only leaves the keyboard open.
     */
    public void hideKeyboard(Context ctx) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // 关闭当前 Dialog 的软键盘
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
            // ignored
        }
    }

    /**
     * Does nothing before bindView has found the field.
     */
    public void clearInput() {
        if (commentInput == null) {
            return;
        }
        commentInput.setText("");
    }

    // 更新匿名参数
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }


    /**
     * Handles taps on the dialog's root view, which only ever close the emoji panel, never open
     * it.
     */
    private void hideEmoji(View v) {
        if (emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleEmoji(View v) {
        if (emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.INVISIBLE);
        } else {
            emojiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Over-long text keeps the dialog open with an error toast naming the limit, e.g. 201
     * characters against a limit of 200; empty text is checked later in submitComment.
     */
    private void onSubmitClicked(View v) {
        // 如果键盘打开关闭键盘
        hideKeyboard(this.context);
        commentInput.clearFocus();

        if (commentInput.getText().length() > maxLength) {
            String info = StringUtils.formatResource(ResourceIds2.comment_too_long, "" + maxLength);
            ToastHelper.showError(info);
            return;
        }

        submitComment();

        // Runs after submitComment, so the panel is hidden whether the text was accepted or
        // rejected as empty.
        if (emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.INVISIBLE);
        }
    }

    // 更新计数器
    private void updateCounter(int charCount) {

        // For example, 205 characters against a limit of 200 shows 205/200 in the negative colour,
        // while exactly 200 stays positive.
        counterText.setText(charCount + "/" + maxLength);

        // Change text color if character count exceeds the maximum
        boolean isOutRange = charCount > maxLength;
        int color = isOutRange ? ColorRes.negative : ColorRes.positive;
        counterText.setTextColor(ContextCompat.getColor(getContext(), color));
    }


    /**
     * Builds the request and either takes the reply path, with ids derived from parentComment, or
     * the plain path with empty ids; both paths dismiss the dialog after notifying the listener.
     */
    public final void submitComment() {
        String comment = commentInput.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            ToastHelper.showErrorResId(ResourceIds2.comment_empty);
            return;
        }
        CommentPostRequest commentPostRequest = new CommentPostRequest();
        commentPostRequest.anonymous = this.anonymous;
        commentPostRequest.commentType = this.commentType;
        commentPostRequest.content = comment;
        // This dialog never links a reference, so referenceId is always 0.
        commentPostRequest.referenceId = 0L;

        if (this.listener != null && isReply) {
            // A blank id falls back to the replied comment's own id: replying to a top-level
            // comment "c1" with blank parent and grand ids sends "c1" for both, while replying to
            // a nested reply that carries parent "p" and grand "g" sends "p" and "g".
            String parentId = StringUtils.isBlank(parentComment.parentCommentId) ?
                    parentComment.commentId : parentComment.parentCommentId;
            String grandId = StringUtils.isBlank(parentComment.grandCommentId) ?
                    parentComment.commentId : parentComment.grandCommentId;
            // The recipient is the replied comment's author nickname, or an empty string when no
            // user is attached.
            String toUser = parentComment.user == null ? "" : parentComment.user.nickName;
            this.listener.onCommentSubmit(commentPostRequest, true, parentId, grandId, toUser);
            dismiss();
            return;
        }

        // Plain comment path; isReply is false here unless the listener was null.
        this.listener.onCommentSubmit(commentPostRequest, isReply, "", "", "");
        dismiss();
    }
}
