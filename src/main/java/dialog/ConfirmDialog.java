/*
 * Keeps the dialog's texts, icon and confirm colour in fields and copies them onto the views
 * through applyStyle. Each setter stores its value and then calls applyStyle, which does nothing
 * until bindView has found the views. bindView wires the two buttons to the listener and calls
 * applyStyle itself, so values set before or after the dialog is shown both reach the screen. The
 * listener lives in a field, so it can be given to the constructor, set with setListener, or left
 * unset.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;

import res.LayoutIds;
import res.ViewIds;

import ui.click.DebouncedClickListener;

/**
 * A title, a message and a confirm and a cancel button, on the message dialog's layout. The
 * buttons do not dismiss the dialog; the listener decides.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmListener listener;
    public String titleText;
    public String contentText;
    public String confirmText;
    public String cancelText;
    public String hintText;
    public Drawable iconDrawable;
    /** 0 keeps the layout's colour for the confirm button. */
    public int positiveTextColor;

    public ImageView iconView;
    public TextView hintView;
    public TextView titleView;
    public TextView messageView;
    public TextView confirmView;
    public TextView cancelView;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returns this so the call can be chained after the constructor; the text and style setters
     * return void and cannot be chained.
     */
    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        applyStyle();
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        applyStyle();
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        applyStyle();
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        applyStyle();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        applyStyle();
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        applyStyle();
    }

    public void setPositiveTextColor(int positiveTextColor) {
        this.positiveTextColor = positiveTextColor;
        applyStyle();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_message;
    }

    @Override
    public void bindView(View contentView) {
        iconView = contentView.findViewById(ResourceIds.iv_icon);
        hintView = contentView.findViewById(ResourceIds.tv_hint);
        titleView = contentView.findViewById(ViewIds.tv_title);
        messageView = contentView.findViewById(ViewIds.tv_content);
        confirmView = contentView.findViewById(ViewIds.tv_confirm);
        cancelView = contentView.findViewById(ViewIds.tv_cancel);
        confirmView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The listener is read at click time, so one set with setListener after binding is
                // still used; with none set, the click does nothing.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Applies values set before the views existed, because the setters called then returned
        // early from applyStyle.
        applyStyle();
    }

    /**
     * Puts the texts set so far on the views; before the views exist it does nothing, and bindView
     * applies them. An empty title, message or hint hides its view, as does a missing icon; empty
     * button texts and a confirm colour of 0 keep the layout's.
     */
    public void applyStyle() {
        // titleView stands for all six views, since bindView assigns them together; a null title
        // view means none is bound yet.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        messageView.setText(contentText);
        messageView.setVisibility(TextUtils.isEmpty(contentText) ? View.GONE : View.VISIBLE);
        hintView.setText(hintText);
        hintView.setVisibility(TextUtils.isEmpty(hintText) ? View.GONE : View.VISIBLE);
        iconView.setImageDrawable(iconDrawable);
        iconView.setVisibility(iconDrawable == null ? View.GONE : View.VISIBLE);
        // Because 0 means "unset", a fully transparent colour cannot be applied this way, and
        // setting 0 after a real colour leaves that earlier colour on the button instead of
        // restoring the layout's.
        if (positiveTextColor != 0) {
            confirmView.setTextColor(positiveTextColor);
        }
        // An empty text skips setText rather than restoring the layout default, so setting ""
        // after a non-empty confirm or cancel text leaves the earlier text on the button.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
