/*
 * Handles taps on the web screen's overflow menu. The popup always closes first; then position 0
 * shows the progress bar and reloads the page, and position 1 opens the activity's url in an
 * external browser. Positions follow the order in which WebViewActivity.onCreate adds the menu
 * items.
 */
package com.dravadex.pro.ui.web;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

public class PopupItemClickListener implements AdapterView.OnItemClickListener {

    public final WebViewActivity activity;

    public PopupItemClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListPopupWindow popup = WebViewActivity.getMenuPopup(activity);
        popup.dismiss();

        if (position == 0) {
            WebViewActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            if (WebViewActivity.getWebView(activity) != null) {
                WebViewActivity.getWebView(activity).reload();
            }
            return;
        }
        else if (position == 1) {
            WebViewActivity.openInChrome(activity, WebViewActivity.getUrl(activity));
        }
    }
}
