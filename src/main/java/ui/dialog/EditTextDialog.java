/*
 * Shows a bottom sheet for editing one text value, prefilled with originalText, and passes a
 * changed non-blank result to a TextConfirmListener. The constructor builds the views at once
 * through setupViews. The input callback recolors the confirm button as the text changes.
 * onConfirmClick applies the same blank-or-unchanged rule before calling back and closing the
 * sheet.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import input.InputCallback;
import app.theme.Styles;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import app.resources.Colors;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;

import app.util.StringUtils;

import androidx.core.content.ContextCompat;

public class EditTextDialog extends BottomSheetDialog
{


    /**
     * Receives the confirmed text; when it is null, confirming does nothing and the sheet stays
     * open.
     */
    public TextConfirmListener callback;
    /**
     * Baseline for comparison: input equal to it counts as unchanged and cannot be confirmed.
     */
    public String              originalText;

    public TextInputLayout inputLayout;
    public TextView        confirmButton;

    public interface TextConfirmListener {
        void onTextConfirmed(String text);
    }

    public EditTextDialog(Context context, TextConfirmListener callback, String originalText) {
        super(context, Styles.bottomSheetDialog);
        this.callback = callback;
        this.originalText = originalText;
        setupViews(context);
    }

    /**
     * Assigns inputLayout and confirmButton, which the input callback and onConfirmClick rely on;
     * it runs once, from the constructor.
     */
    public final void setupViews(Context context) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), Colors.dialog_background)));
        // 获取顶级布局并设置为对话框的内容视图
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogRootView = inflater.inflate(Layouts.dialogs_edit_text, null);
        setContentView(dialogRootView);

        confirmButton = findViewById(ViewIds.edit_confirm_btn);

        findViewById(ViewIds.close_btn).setOnClickListener(this::onCloseClick);

        inputLayout = findViewById(ViewIds.input_custom);
        inputLayout.hideTypeIcon();
        inputLayout.setText(originalText);

        inputLayout.setHintText(context.getResources().getString(Strings.input_hint));
        inputLayout.setHintTextColor(getContext().getColor(Colors.hint_text));
        inputLayout.setOnInputCallback(new InputCallback()
        {
            @Override
            public void onEditorAction(int mode) {
                // Delegates to the InputCallback defaults. Only onTextChanged adds
                // behaviour.
                InputCallback.super.onEditorAction(mode);
            }

            @Override
            public boolean hasInputError(String text) {
                return InputCallback.super.hasInputError(text);
            }

            @Override
            public void onTextChanged(String text, boolean hasFocus) {
                InputCallback.super.onTextChanged(text, hasFocus);
                // The enabled look needs text that is not blank and differs from originalText, the
                // same rule onConfirmClick checks. For example, with originalText "abc", typing
                // "abc" again shows the disabled look.
                if (!StringUtils.isBlank(text) && !text.equals(originalText)) {
                    confirmButton.setTextColor(ContextCompat.getColor(context,Colors.button_text_enabled));
                    confirmButton.setBackground(ContextCompat.getDrawable(context,Drawables.bg_button_enabled));
                } else {
                    confirmButton.setTextColor(ContextCompat.getColor(context,Colors.button_text_disabled));
                    confirmButton.setBackground(ContextCompat.getDrawable(context,Drawables.bg_button_disabled));
                }
            }

            @Override
            public void onFocusChanged(boolean focused) {
                InputCallback.super.onFocusChanged(focused);
            }
        });

        // The button is only restyled, never disabled, so taps in the grey state still reach
        // onConfirmClick, which filters them out.
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Calls back and dismisses only for non-blank text that differs from originalText; otherwise
     * it returns and the sheet stays shown.
     */
    public final void onConfirmClick(View v) {
        if (callback == null) {
            return;
        }
        String text = inputLayout.getText();
        if (StringUtils.isBlank(text)) {
            return;
        }
        if (text.equals(originalText)) {
            return;
        }

        if (callback == null) {
            return;
        }
        callback.onTextConfirmed(text);
        dismiss();
    }

    /**
     * Closes without calling the callback.
     */
    public final void onCloseClick(View v) {
        dismiss();
    }

}
