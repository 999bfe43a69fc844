/*
 * Shows a full-screen confirm/cancel dialog configured by ActionDialogBuilder. The builder's
 * chained setters fill public fields, build() hands the builder itself to the dialog, and
 * BaseDialog.onCreate later inflates the layout and calls bindView, which reads those fields.
 * Empty strings and zero colors leave the layout's defaults in place, except an empty title, which
 * hides the title view. Each button dismisses the dialog first and then calls its
 * ActionDialogCallback when one is set.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

import ui.click.DebouncedClickListener;

public class ActionDialog extends BaseDialog {
    /**
     * The builder instance itself, kept by reference, so fields changed on it before onCreate
     * still reach bindView.
     */
    public final ActionDialogBuilder params;

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_action;
    }

    @Override
    public void bindView(View contentView) {

        // Views are looked up on the passed contentView; bindView runs inside BaseDialog.onCreate
        // right after inflation, before setContentView.
        TextView titleTv = contentView.findViewById(ViewIds.tv_title);
        TextView contentTv = contentView.findViewById(ViewIds.tv_content);
        TextView confirmTv = contentView.findViewById(ViewIds.tv_confirm);
        TextView cancelTv = contentView.findViewById(ViewIds.tv_cancel);
        View buttonsLl = contentView.findViewById(ViewIds.ll_buttons);

        // A null or empty title hides the title view entirely instead of showing the layout's
        // placeholder text.
        if (!TextUtils.isEmpty(params.title)) {
            titleTv.setText(params.title);
            // Zero is treated as "no color set", so the layout's text color stays; a real color
            // whose int value is 0 (fully transparent black) can't be applied this way.
            if (params.titleColor != 0) {
                titleTv.setTextColor(params.titleColor);
            }
        } else {
            titleTv.setVisibility(View.GONE);
        }

        // Unlike the title, empty content leaves the content view visible with whatever text the
        // layout gives it.
        if (!TextUtils.isEmpty(params.content)) {
            contentTv.setText(params.content);
            if (params.contentColor != 0) {
                contentTv.setTextColor(params.contentColor);
            }
        }

        if (!TextUtils.isEmpty(params.confirmText)) {
            confirmTv.setText(params.confirmText);
        }
        // Button colors are applied even when the matching text is empty, so a custom color can
        // tint the layout's default label.
        if (params.confirmColor != 0) {
            confirmTv.setTextColor(params.confirmColor);
        }
        if (!TextUtils.isEmpty(params.cancelText)) {
            cancelTv.setText(params.cancelText);
        }
        if (params.cancelColor != 0) {
            cancelTv.setTextColor(params.cancelColor);
        }
        // dismiss() runs before the callback, so the callback sees an already dismissed dialog and
        // may safely show another one.
        confirmTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
                if (params.confirmListener != null) {
                    params.confirmListener.onClick(ActionDialog.this);
                }
            }
        });
        cancelTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
                if (params.cancelListener != null) {
                    params.cancelListener.onClick(ActionDialog.this);
                }
            }
        });

        // Only confirmTv is hidden directly; cancelTv disappears with its ll_buttons parent, so
        // with hideButtons neither button can be tapped.
        if (params.hideButtons) {
            confirmTv.setVisibility(View.GONE);
            buttonsLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window lay out over the full screen and past its bounds, which fits the style 3
        // full-screen theme chosen in the constructor.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public ActionDialog(ActionDialogBuilder builder) {
        // Style 3 makes BaseDialog pick the full-screen theme and size the window MATCH_PARENT in
        // both directions.
        super(builder.context, 3);
        this.params = builder;
    }

    @SuppressWarnings("unused")
    public static class ActionDialogBuilder {
        public String title;
        public String content;
        public String confirmText;
        public String cancelText;
        public ActionDialogCallback confirmListener;
        public ActionDialogCallback cancelListener;
        public Context context;
        public int titleColor;
        public int contentColor;
        public int confirmColor;
        public int cancelColor;
        public boolean hideButtons;

        public ActionDialogBuilder(Context context) {
            this.context = context;
        }

        public ActionDialog build() {
            return new ActionDialog(this);
        }

        public ActionDialogBuilder confirmListener(ActionDialogCallback confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public ActionDialogBuilder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public ActionDialogBuilder confirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public ActionDialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public ActionDialogBuilder contentColor(int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        public ActionDialogBuilder cancelListener(ActionDialogCallback cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public ActionDialogBuilder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public ActionDialogBuilder cancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public ActionDialogBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ActionDialogBuilder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }
    }

    /**
     * Receives the dialog so a handler can read its params or act on it after it has been
     * dismissed.
     */
    public interface ActionDialogCallback {

        void onClick(ActionDialog dialog);
    }
}
