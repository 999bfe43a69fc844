/*
 * Builds and shows bottom-sheet message dialogs, plus an action dialog that can open this app's
 * system settings page. showMessageDialog resolves string resources and delegates to
 * showTitledDialog. showTitledDialog fills a dialog bar and a content TextView, and wires the
 * bar's close icon to dismiss. ExtraLineHeightSpan can be set on content text to add a gap after
 * lines that end in a newline.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.view.View;
import android.widget.TextView;

import app.base.StyleRes;
import compat.ColorUtil;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import dialog.ActionDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.view.base.CommonDlgBar;

public class DialogUtils {

    /**
     * Adds extraHeight pixels below every line that ends with a newline, giving a gap between
     * paragraphs.
     */
    public static class ExtraLineHeightSpan implements LineHeightSpan {
        public final int extraHeight;

        public ExtraLineHeightSpan(int extra) {
            this.extraHeight = extra;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            // Skips the text's last line and any line not ending in a newline. For "ab\ncd", line
            // one ends at 3 with a newline at index 2 and gets the gap; line two ends at 5, the
            // text length, and is skipped.
            if (text.length() <= end || text.charAt(end - 1) != '\n') {
                return;
            }
            // Raising descent and bottom together adds space under the text without moving its
            // baseline.
            fm.descent += this.extraHeight;
            fm.bottom += this.extraHeight;
        }
    }

    public static Dialog showMessageDialog(Context context, int titleResId, int contentResId) {
        // A title id of zero or less becomes an empty title, which showTitledDialog hides.
        return showTitledDialog(context, titleResId > 0 ? context.getString(titleResId) : "", context.getString(contentResId));
    }

    public static Dialog showTitledDialog(Context context, String title, CharSequence content) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, StyleRes.bottomSheetDialog);
        dialog.setContentView(ResourceIdsB.messageDialog);
        CommonDlgBar commonDlgBar = dialog.findViewById(ResourceIds.dialogBar);
        commonDlgBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {
                dialog.dismiss();
            }
        });
        TextView textView = dialog.findViewById(ResourceIds.contentText);
        textView.setText(content);
        TextView titleView = commonDlgBar.getTitleTextView();
        // A null or empty title takes no space in the bar.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        dialog.show();
        return dialog;
    }

    // Offers to open the app's system settings page
    public static Dialog showPermissionDialog(final Context context, int titleResId, int contentResId) {
        // The settings intent is attached to the cancel callback, and no confirm callback is set
        // in this chain.
        Dialog build = new ActionDialog.ActionDialogBuilder(context).content(context.getString(contentResId)).title(context.getString(titleResId)).titleColor(ColorUtil.getColor(context, ColorRes.textTitle)).contentColor(ColorUtil.getColor(context, ColorRes.textPrimary)).confirmText(context.getString(ResourceIds2.confirmLabel)).cancelText(context.getString(ResourceIds2.cancelLabel)).cancelColor(ColorUtil.getColor(context, ColorRes.textSecondary)).confirmColor(ColorUtil.getColor(context, ColorRes.textPrimary)).cancelListener(new ActionDialog.ActionDialogCallback() {
            @Override
            public void onClick(ActionDialog dlg) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package scheme with this app's package name selects its own details
                    // page.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // startActivity needs FLAG_ACTIVITY_NEW_TASK when context is not an Activity.
                    // The two flags above keep the settings screen out of history and recents.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }).build();
        build.show();
        return build;
    }
}
