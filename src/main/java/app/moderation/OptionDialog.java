/*
 * Presents a two-option dialog in which only the second option reports back. It calls
 * OnOptionClickListener.onOptionSelected and then closes. The close button and the first option
 * only dismiss.
 */
package app.moderation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import styles.StyleRes;

import dialog.BaseDialog;

public class OptionDialog extends BaseDialog {
    public TextView firstOption;
    public TextView secondOption;
    public OnOptionClickListener listener;

    public OptionDialog(Context context, OnOptionClickListener listener) {
        super(context, 2, StyleRes.dialogTheme);
        this.listener = listener;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_option;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(ResourceIds.close).setOnClickListener(v -> onCloseClick(v));
        firstOption = findViewById(ResourceIds.firstOption);
        secondOption = findViewById(ResourceIds.secondOption);
        firstOption.setOnClickListener(v -> onFirstOptionClick(v));
        secondOption.setOnClickListener(v -> onSecondOptionClick(v));
    }

    public final void onSecondOptionClick(View view) {
        // With no listener the second option does nothing and the dialog stays open.
        if (listener != null) {
            listener.onOptionSelected();
            dismiss();
        }
    }

    /**
     * Has the same effect as the close button.
     */
    private void onFirstOptionClick(View view) {
        dismiss();
    }

    public interface OnOptionClickListener {
        public void onOptionSelected();
    }
}
