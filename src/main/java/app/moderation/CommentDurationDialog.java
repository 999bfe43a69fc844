/*
 * Shows a dialog where the user types a comment, picks a duration from a popup list and toggles a
 * check box, then hands all three to a CommentSubmitListener. bindView wires the views and fills
 * durationLabels and durationValues as two parallel lists, so index i of one matches index i of
 * the other. DurationClickListener writes a popup pick back through the static accessors.
 * onSubmitClick then reads selectedDuration, the edit text and the check state.
 */
package app.moderation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.bean.social.FeedAllData;

import app.util.DisplayUtils;

import app.social.comments.TextOptionAdapter;

import styles.StyleIds;

import dialog.BaseDialog;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class CommentDurationDialog extends BaseDialog {

    public Context context;

    private void onCloseClick(View view) {

        dismiss();
    }

    private void onCheckClick(View view) {
        // Flips the check state and swaps the icon to match; the final state is sent as the last
        // argument of onSubmit.
        checked = !checked;
        checkImage.setImageResource(checked ? DrawableIds.ic_checked : DrawableIds.ic_unchecked);
    }

    public CommentDurationDialog(Context context, CommentSubmitListener listener, FeedAllData.FeedData feedData, CommentsModel commentsModel) {
        // Only stores the arguments; the views and option lists are set up later in bindView,
        // which needs context and commentModel.
        super(context, 2, StyleIds.DIALOG_THEME);
        this.context = context;
        this.listener = listener;
        this.feedData = feedData;
        this.commentModel = commentsModel;
    }

    /**
     * Static accessors used by DurationClickListener to update the shown label and the stored
     * value after a popup pick.
     */
    public static TextView getDurationText(CommentDurationDialog dialog) {
        return dialog.durationText;
    }

    public static void setSelectedDuration(CommentDurationDialog dialog, String duration) {
        dialog.selectedDuration = duration;
    }

    public CommentSubmitListener listener;
    public FeedAllData.FeedData feedData;
    public CommentsModel commentModel;
    public ImageView closeButton;
    public Button submitButton;
    public ImageView checkImage;
    public EditText contentEdit;
    public TextView counterText;
    public TextView nicknameText;
    public RelativeLayout anonymousLayout;

    /**
     * Parallel lists: durationLabels holds the text shown in the popup and durationValues the
     * millisecond count sent on submit, matched by index.
     */
    public ArrayList<String> durationLabels = new ArrayList<>();
    public ArrayList<String> durationValues = new ArrayList<>();
    public TextView durationText;
    /**
     * Overwritten in bindView with the one-day value, so submit sends one day unless another
     * option is picked.
     */
    public String selectedDuration = "";
    public ListPopupWindow durationPopup;

    public boolean checked = false;
    /**
     * Shown as the denominator of the counter, e.g. 12 typed characters give "12/200".
     */
    public int maxLength = 200;

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_comment_duration;
    }

    @Override
    public void bindView(View view) {
        closeButton = findViewById(ResourceIds.close_button);
        contentEdit = findViewById(ResourceIds.content_edit);
        anonymousLayout = findViewById(ResourceIds.check_layout);
        checkImage = findViewById(ResourceIds.check_image);
        submitButton = findViewById(ResourceIds.submit_button);
        durationText = findViewById(ResourceIds.option_text);
        closeButton.setOnClickListener(this::onCloseClick);
        nicknameText = findViewById(ResourceIds.nickname_text);
        // The nickname is only filled when a comment model was passed in; with null the layout's
        // own text stays.
        if (commentModel != null) {
            nicknameText.setText(commentModel.user.nickName);
        }
        // Populate duration options
        durationLabels.add(context.getString(StringIds.duration_one_day));
        durationLabels.add(context.getString(StringIds.duration_one_week));
        durationLabels.add(context.getString(StringIds.duration_thirty_days));
        durationLabels.add(context.getString(StringIds.duration_one_year));
        durationLabels.add(context.getString(StringIds.duration_ten_years));

        // Durations in milliseconds
        durationValues.add("" + (1000L * 60 * 60 * 24));
        // Each value is a decimal millisecond string; the 1000L literal makes the product long,
        // which matters because thirty days is already 2,592,000,000 ms and ten years is
        // 315,360,000,000 ms, both past the int range.
        durationValues.add("" + (1000L * 60 * 60 * 24 * 7));
        durationValues.add("" + (1000L * 60 * 60 * 24 * 30));
        durationValues.add("" + (1000L * 60 * 60 * 24 * 365));
        durationValues.add("" + (1000L * 60 * 60 * 24 * 365 * 10));

        selectedDuration = durationValues.get(0);
        durationText.setText(durationLabels.get(0));

        counterText = findViewById(ResourceIds.counter_text);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCounterText(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextOptionAdapter durationAdapter = new TextOptionAdapter(context, durationLabels);
        durationText.setOnClickListener(v -> showDurationPopup(durationAdapter, v));
        anonymousLayout.setOnClickListener(this::onCheckClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Creates the popup once and reuses it on later taps; its width is the window's display width
     * minus dpToPx(50), so a 1080 px wide display with a 150 px result gives 930 px. The item
     * listener is replaced on each call so it refers to the adapter passed in.
     */
    public final void showDurationPopup(TextOptionAdapter adapter, View anchorView) {
        if (durationPopup == null) {
            durationPopup = new ListPopupWindow(context);
            durationPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, DrawableIds.bg_popup));
            durationPopup.setAdapter(adapter);
            durationPopup.setVerticalOffset(20);
            // 弹出框宽度为屏幕宽度减去50dp
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int popupWidth = displayMetrics.widthPixels - DisplayUtils.dpToPx(50.0F);
            durationPopup.setWidth(popupWidth);
            durationPopup.setDropDownGravity(Gravity.CENTER);
            durationPopup.setAnchorView(durationText);
        }
        durationPopup.setOnItemClickListener(new DurationClickListener(this, adapter));
        durationPopup.show();
    }

    /**
     * Sends the current selection, text and check state without any validation, even when the text
     * is empty, then dismisses whether or not a listener is set.
     */
    public final void onSubmitClick(View view) {
        if (listener != null) {
            listener.onSubmit(feedData, selectedDuration, contentEdit.getText().toString(), commentModel, checked);
        }
        dismiss();
    }

    public final void setCounterText(int length) {
        counterText.setText(length + "/" + maxLength);
    }

    public interface CommentSubmitListener {

        void onSubmit(FeedAllData.FeedData feedData, String duration, String content, CommentsModel commentsModel, boolean anonymous);
    }
}
