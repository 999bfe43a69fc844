/*
 * Shows a report dialog where the user picks a reason from a popup, may add extra text up to a
 * configured length, and must tick a confirmation box before submitting. bindView reads the length
 * limit from ConfigManager, wires the views and fills reasonLabels and reasonValues as parallel
 * lists; ReasonClickListener writes a pick back through the static accessors. onSubmitClick checks
 * that a reason is chosen and the box is ticked. It then passes the feed data, reason code, text,
 * the constructor's flag and the comment model to the ReportSubmitListener and dismisses.
 */
package app.moderation;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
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
import com.dravadex.pro.bean.social.SocialFeedPostModel;
import com.dravadex.pro.manager.ConfigManager;

import app.util.DisplayUtils;
import app.util.StringUtils;

import app.social.comments.TextOptionAdapter;

import styles.StyleIds;

import dialog.BaseDialog;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import ui2.ToastHelper;

public class ReportDialog extends BaseDialog {

    public Context context;

    /**
     * Not read by the dialog itself; it is handed unchanged to ReportSubmitListener.onSubmit.
     */
    public boolean flag;

    private void onCloseClick(View view) {
        dismiss();
    }

    public TextView titleText;
    public ImageView closeButton;
    public EditText contentEdit;
    public RelativeLayout anonymousLayout;
    public TextView counterText;
    public Button submitButton;
    public ImageView checkImage;

    public CommentsModel commentModel;

    public ArrayList<String> reasonLabels = new ArrayList<>();
    public ArrayList<String> reasonValues = new ArrayList<>();
    public TextView reasonText;
    /**
     * Stays at its initial value until a reason is picked, and onSubmitClick refuses to submit
     * while it is blank.
     */
    public String selectedReason = "";
    public ListPopupWindow reasonPopup;

    /**
     * Tick state of the check box; onSubmitClick requires it to be true and does not pass it to
     * the listener.
     */
    public boolean anonymous = false;
    public int maxLength = 200;
    public ReportSubmitListener listener;
    public FeedAllData.FeedData feedData;

    public ReportDialog(Context context, ReportSubmitListener listener, FeedAllData.FeedData feedData, boolean flag, CommentsModel commentsModel) {
        super(context, 2, StyleIds.DIALOG_THEME);
        this.context = context;
        this.listener = listener;
        this.feedData = feedData;
        this.flag = flag;
        this.commentModel = commentsModel;
    }

    public static TextView getReasonText(ReportDialog dialog) {
        return dialog.reasonText;
    }

    public static void setSelectedReason(ReportDialog dialog, String reason) {
        dialog.selectedReason = reason;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_report;
    }

    @Override
    public void bindView(View view) {
        SocialFeedPostModel feedPostConfig = ConfigManager.socialFeedPost;
        // Falls back to 200 only when no feed post config is loaded; otherwise the config value is
        // used as is, e.g. 500 gives a 500-character filter and a "0/500" counter.
        maxLength = feedPostConfig == null ? 200 : feedPostConfig.maxReportExtraLength;
        titleText = findViewById(ResourceIds.title_text);
        closeButton = findViewById(ResourceIds.close_button);
        contentEdit = findViewById(ResourceIds.content_edit);
        anonymousLayout = findViewById(ResourceIds.check_layout);
        checkImage = findViewById(ResourceIds.check_image);
        submitButton = findViewById(ResourceIds.submit_button);
        reasonText = findViewById(ResourceIds.option_text);
        counterText = findViewById(ResourceIds.counter_text);

        closeButton.setOnClickListener(this::onCloseClick);
        reasonLabels.add(context.getString(StringIds.report_reason_sexual));
        reasonLabels.add(context.getString(StringIds.report_reason_hate));
        reasonLabels.add(context.getString(StringIds.report_reason_other));

        // Codes sent on submit, aligned by index with the three labels above; adding a reason
        // needs an entry in both lists at the same position.
        reasonValues.add("PornographySexually");
        reasonValues.add("HateGraphic");
        reasonValues.add("Other");

        TextOptionAdapter reasonAdapter = new TextOptionAdapter(context, reasonLabels);
        // Must run after maxLength is set above, since the counter text and the length filter both
        // read it.
        counterText.setText("0/" + maxLength);
        // LengthFilter cuts typed or pasted text at maxLength characters, so the counter never
        // shows more than the limit.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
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
        reasonText.setOnClickListener(v -> showReasonPopup(reasonAdapter, v));
        anonymousLayout.setOnClickListener(this::onAnonymousClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Builds the popup once and reuses it; its width is the window's display width minus
     * dpToPx(50), and a fresh ReasonClickListener is set before every show.
     */
    private void showReasonPopup(TextOptionAdapter adapter, View anchorView) {
        if (reasonPopup == null) {
            reasonPopup = new ListPopupWindow(context);
            reasonPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, DrawableIds.bg_popup));
            reasonPopup.setAdapter(adapter);
            reasonPopup.setVerticalOffset(20);
            // 弹出框宽度为屏幕宽度减去50dp
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int popupWidth = displayMetrics.widthPixels - DisplayUtils.dpToPx(50.0F);
            reasonPopup.setWidth(popupWidth);
            reasonPopup.setDropDownGravity(Gravity.CENTER);
            reasonPopup.setAnchorView(reasonText);
        }
        reasonPopup.setOnItemClickListener(new ReasonClickListener(this, adapter));
        reasonPopup.show();
    }

    private void onAnonymousClick(View view) {
        anonymous = !anonymous;
        checkImage.setImageResource(anonymous ? DrawableIds.ic_checked : DrawableIds.ic_unchecked);
    }

    private void onSubmitClick(View view) {
        // Checks run in order: a missing reason shows its error first, and only then is the tick
        // box checked.
        if (StringUtils.isBlank(selectedReason)) {
            ToastHelper.showErrorResId(StringIds.report_reason_required);
            return;
        }
        if (!anonymous) {
            ToastHelper.showErrorResId(StringIds.report_confirm_required);
            return;
        }
        // With no listener the dialog still closes once both checks pass.
        if (listener != null) {
            listener.onSubmit(feedData, selectedReason, contentEdit.getText().toString(), flag, commentModel);
        }
        dismiss();
    }

    private void setCounterText(int length) {
        counterText.setText(length + "/" + maxLength);
    }

    public interface ReportSubmitListener {

        void onSubmit(FeedAllData.FeedData feedData, String reason, String content, boolean flag, CommentsModel commentsModel);
    }
}
