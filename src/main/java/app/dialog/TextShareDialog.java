/*
 * Bottom sheet that displays a piece of text with close, cancel and share buttons. The share
 * button passes the text to AmountFormatter.copyText and shows an info toast, leaving the sheet
 * open; close and cancel both dismiss it.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import compat.ColorUtil;
import app.ui.AmountFormatter;
import ui2.ToastHelper;

import core.StyleRes;

public class TextShareDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
  public TextView titleText;
  public TextView subtitleText;
  public String shareText;

  public TextShareDialog(Context context, String shareText) {
    super(context, StyleRes.bottom_sheet_dialog);
    this.shareText = shareText;
    this.initView(context);
  }

  private void onCloseClicked(View view) {
    this.dismiss();
  }

  private void onCancelClicked(View view) {
    this.dismiss();
  }

  private void initView(Context context) {
    this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.dialog_background)));
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(LayoutRes.dialog_share_text, null);
    this.setContentView(view);
    this.findViewById(ResourceIds.iv_close).setOnClickListener(this::onCloseClicked);
    this.findViewById(ResourceIds.btn_cancel).setOnClickListener(this::onCancelClicked);
    // Captures the constructor's context so onShareClicked uses the same one that inflated the
    // views.
    this.findViewById(ResourceIds.btn_share).setOnClickListener((v) -> this.onShareClicked(context, v));
    this.titleText = this.findViewById(ResourceIds.tv_title);
    this.subtitleText = this.findViewById(ResourceIds.tv_subtitle);
    ((TextView)this.findViewById(ResourceIds.tv_address)).setText(this.shareText);
  }

  /**
   * Does not dismiss, so the user can tap share again or close the sheet manually.
   */
  public final void onShareClicked(Context context, View view) {
    AmountFormatter.copyText(context, this.shareText);
    ToastHelper.showInfo(context.getString(StringRes.toast_message));
  }
}
