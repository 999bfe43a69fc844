/*
 * Shows a bottom sheet with a title, two body texts and confirm and cancel buttons. Confirm
 * notifies a ConfirmListener and then closes; cancel only closes. setupViews looks up every view
 * from the constructor, so setContent can be called right after construction.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.Styles;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.resources.Colors;
import app.resources.Layouts;
import app.resources.ViewIds;

import androidx.core.content.ContextCompat;

public class TextInfoDialog extends BottomSheetDialog
{

    public LinearLayout containerLayout;
    public TextView     confirmButton;
    public TextView     cancelButton;

    public TextView     titleView;
    public TextView     firstBodyView;
    public TextView     secondBodyView;
    public TextView     extraView;
    public TextView     closeButton;
    public TextView     footerView;
    public View         dividerView;
    /**
     * May be null; in that case confirm leaves the dialog open and notifies nobody.
     */
    public ConfirmListener listener;

    public interface ConfirmListener{
        void onConfirm();
    }

    public TextInfoDialog(Context context,ConfirmListener listener) {
        super(context, Styles.bottomSheetDialog);
        this.listener = listener;
        setupViews(context);
    }

    /**
     * Every view field stays null until this runs, so setContent and both click handlers depend on
     * it having run first.
     */
    private void setupViews(Context context) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), Colors.dialog_background)));
        // 获取顶级布局并设置为对话框的内容视图
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogRootView = inflater.inflate(Layouts.dialogs_custom_btn, null);
        setContentView(dialogRootView);

        confirmButton = findViewById(ViewIds.confirm_btn);
        cancelButton  = findViewById(ViewIds.cancel_btn);

        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        secondBodyView = findViewById(ViewIds.body_text_txt);
        titleView      = findViewById(ViewIds.title_txt);
        firstBodyView  = findViewById(ViewIds.second_body_text_txt);
        dividerView    = findViewById(ViewIds.divider_view);
        containerLayout = findViewById(ViewIds.container_layout);

        footerView     = findViewById(ViewIds.footer_hint_txt);
        extraView      = findViewById(ViewIds.confirm_btn);
        closeButton    = findViewById(ViewIds.cancel_btn);
    }

    /**
     * The bodies are Spanned, so any styling spans in them are kept when set on the text views.
     */
    public void setContent(String title, Spanned body1, Spanned body2){
        titleView.setText(title);
        firstBodyView.setText(body1);
        secondBodyView.setText(body2);

        extraView.setVisibility(View.GONE);

    }


    /**
     * Dismisses only after a non-null listener has run; with no listener the sheet stays open.
     */
    private void onConfirmClick(View v) {
        if(listener==null){
            return;
        }
        listener.onConfirm();
        dismiss();
    }

    /**
     * Closes without notifying the listener.
     */
    private void onCancelClick(View v) {
        dismiss();
    }
}
