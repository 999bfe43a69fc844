/*
 * Shows a full-screen message dialog whose text comes either as plain text or as HTML rendered in
 * a height-capped web view, configured by MessageDialogBuilder. BaseDialog.onCreate inflates the
 * layout and calls bindView, which reads the builder's public fields, wires the two buttons and
 * installs a key listener. The buttons only invoke their callbacks and never dismiss the dialog
 * themselves, so a callback has to call dismiss when the dialog should close. With hideButtons
 * set, the button row is gone and every key event is consumed.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

import com.dravadex.pro.runtime.widget.MaxHeightWebView;

import ui.click.DebouncedClickListener;

import app.util.DisplayUtils;

public class MessageDialog extends BaseDialog {
    /**
     * The builder instance itself, so field values set on it before onCreate are what bindView
     * uses.
     */
    public final MessageDialogBuilder params;

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_message;
    }

    @Override
    public void bindView(View contentView) {

        TextView titleTv = contentView.findViewById(ViewIds.tv_title);
        TextView contentTv = contentView.findViewById(ViewIds.tv_content);
        TextView confirmTv = contentView.findViewById(ViewIds.tv_confirm);
        TextView cancelTv = contentView.findViewById(ViewIds.tv_cancel);
        View buttonsLl = contentView.findViewById(ViewIds.ll_buttons);
        MaxHeightWebView contentWv = contentView.findViewById(ViewIds.wv_content);

        // Caps the web view at half the screen height; integer division, e.g. 2401 px gives 1200
        // px.
        contentWv.setMaxHeightPx(DisplayUtils.getScreenHeight()/2);

        // A null or empty title hides the title view.
        if (!TextUtils.isEmpty(params.title)) {
            titleTv.setText(params.title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(params.confirmText)) {
            confirmTv.setText(params.confirmText);
        }
        // Zero means keep the layout's color; the same rule holds for cancelColor and
        // contentColor.
        if (params.confirmColor != 0) {
            confirmTv.setTextColor(params.confirmColor);
        }
        if (!TextUtils.isEmpty(params.cancelText)) {
            cancelTv.setText(params.cancelText);
        }
        if (params.cancelColor != 0) {
            cancelTv.setTextColor(params.cancelColor);
        }
        // No dismiss() here, unlike ActionDialog: the dialog stays open unless the callback closes
        // it, and with no callback a tap does nothing.
        confirmTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (params.confirmListener != null) {
                    params.confirmListener.onClick(MessageDialog.this);
                }
            }
        });
        cancelTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (params.cancelListener != null) {
                    params.cancelListener.onClick(MessageDialog.this);
                }
            }
        });
        // cancelTv is hidden through its ll_buttons parent, so neither button remains reachable.
        if (params.hideButtons) {
            confirmTv.setVisibility(View.GONE);
            buttonsLl.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(params.content)) {
            // With html set, the web view replaces the text view; contentColor is not applied in
            // this branch.
            if (params.html) {
                contentTv.setVisibility(View.GONE);
                contentWv.setVisibility(View.VISIBLE);

                contentWv.setBackgroundColor(Color.TRANSPARENT);
                // Both calls make the web view's background transparent so the dialog's own
                // background shows behind the HTML.
                contentWv.setBackgroundResource(android.R.color.transparent);
                contentWv.setVerticalScrollBarEnabled(false);
                contentWv.setHorizontalScrollBarEnabled(false);
                // A style block is prepended so body text defaults to dark grey unless the
                // content's own styles override it; a null base URL and UTF-8 are passed to the
                // web view.
                contentWv.loadDataWithBaseURL(null, "<style>body { color:darkgrey; }</style>" + params.content, "text/html", "UTF-8", null);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentWv.setVisibility(View.GONE);
                contentTv.setText(params.content);
                if (params.contentColor != 0) {
                    contentTv.setTextColor(params.contentColor);
                }
            }

        } else {
            // Empty or null content hides both content views, leaving just title and buttons.
            contentTv.setVisibility(View.GONE);
            contentWv.setVisibility(View.GONE);
        }

        // Routes key events to onKey below, which decides per event whether the key is consumed.
        setOnKeyListener((dialog,keyCode,event) -> MessageDialog.this.onKey(dialog,keyCode,event));
    }

    /**
     * Returning false lets the default Dialog key handling, such as back, run whenever the buttons
     * are shown.
     */
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (params.hideButtons) return true;// 隐藏按钮时拦截所有按键，不能返回
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public MessageDialog(MessageDialogBuilder builder) {
        // Style 3 selects the full-screen theme and a MATCH_PARENT window in BaseDialog.
        super(builder.context, 3);
        params = builder;
    }

    @SuppressWarnings("unused")
    public static class MessageDialogBuilder {
        public String title;
        public String content;
        public String confirmText;
        public String cancelText;
        public MessageDialogCallback confirmListener;
        public MessageDialogCallback cancelListener;
        public Context context;
        public int contentColor;
        public int confirmColor;
        public int cancelColor;
        public boolean hideButtons;
        public boolean html;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialog build() {
            return new MessageDialog(this);
        }

        public MessageDialogBuilder hideButtons(boolean hideButtons) {
            this.hideButtons = hideButtons;
            return this;
        }

        public MessageDialogBuilder html(boolean html) {
            this.html = html;
            return this;
        }

        public MessageDialogBuilder confirmListener(MessageDialogCallback confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public MessageDialogBuilder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public MessageDialogBuilder confirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public MessageDialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public MessageDialogBuilder cancelListener(MessageDialogCallback cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public MessageDialogBuilder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public MessageDialogBuilder cancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public MessageDialogBuilder title(String title) {
            this.title = title;
            return this;
        }
    }

    public interface MessageDialogCallback {

        void onClick(MessageDialog dialog);
    }
}
