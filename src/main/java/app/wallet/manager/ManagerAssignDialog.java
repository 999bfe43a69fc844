/*
 * A bottom sheet that lets the user request a manager through VipManager. The constructor sets the
 * background color, inflates the layout and binds its views, in that order. Tapping the action
 * container sends the request. On success the same views switch to a submitted state, and the
 * container's click handler is replaced so the next tap closes the sheet. On error a toast is
 * shown and the action stays available for another try.
 */
package app.wallet.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.manager.VipManager;

import app.callback.RequestCallback;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import theme.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.network.exception.DravadexException;

import compat.ColorUtil;

import ui2.ToastHelper;

public class ManagerAssignDialog extends BottomSheetDialog {

    public TextView headerText;
    public TextView bodyText;
    public LinearLayout actionContainer;
    public ImageView iconView;
    public TextView actionLabel;
    public TextView subtitleText;

    public ManagerAssignDialog(@NonNull Context context) {
        super(context, StyleRes.bottomSheetDialog);
        initWindow(context);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public final void initWindow(Context context) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialogBackground)));
        View rootView = LayoutInflater.from(context).inflate(ResourceIdsB.dialogManagerAssign, null);
        setContentView(rootView);
        // bindViews must follow setContentView, because the dialog's findViewById searches the
        // content that was just set.
        bindViews();
    }

    public void bindViews() {
        findViewById(ResourceIds.closeButton).setOnClickListener(this::onCloseClicked);

        headerText = findViewById(ResourceIds.headerText);
        bodyText = findViewById(ResourceIds.bodyText);
        // Html.fromHtml renders the font tag, so the duration span is shown in white inside the
        // body text.
        bodyText.setText(Html.fromHtml("It takes around <font color='#FFFFFF'>3-4 Business days </font> to get a Manager assigned."));
        actionContainer = findViewById(ResourceIds.actionContainer);
        iconView = findViewById(ResourceIds.actionIcon);
        actionLabel = findViewById(ResourceIds.actionLabel);
        // Tints the action icon with a fixed dark color, parsed each time the views are bound.
        iconView.setColorFilter(Color.parseColor("#1E1F1D"));
        subtitleText = findViewById(ResourceIds.subtitleText);

        actionContainer.setOnClickListener(this::onActionClicked);
    }

    private void onActionClicked(View view) {
        requestManager();
    }

    public final void requestManager() {
        VipManager.getInstance().assignManager(new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean res) {
                // Success reuses the existing views: it shows the subtitle, hides the header and
                // icon, and swaps the body and label text to the submitted strings.
                subtitleText.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.GONE);
                bodyText.setText(ResourceIds2.managerRequestSubmitted);
                actionContainer.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.actionButtonDoneBackground));
                iconView.setVisibility(View.GONE);
                actionLabel.setText(ResourceIds2.managerRequestClose);
                actionLabel.setTextColor(getContext().getColor(ColorRes.actionLabelDone));

                // Replacing the listener means a second tap dismisses the sheet instead of sending
                // another request.
                actionContainer.setOnClickListener(this::dismissDialog);
            }

            @Override
            public void onError(DravadexException exception) {
                // On error the views are left unchanged, so tapping the action again resends the
                // request.
                ToastHelper.showError(exception.errorMsg);
            }

            private void dismissDialog(View view) {
                dismiss();
            }
        });
    }
}
