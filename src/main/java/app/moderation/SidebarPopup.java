/*
 * Wraps a SidebarListPopup holding a SidebarAdapter and gives callers a small show, dismiss and
 * query interface. The constructor sets the background, the adapter, a 20-pixel vertical offset,
 * centred drop-down gravity, modal mode and a width from the screen. setAnchorView has to be
 * called before show, since ListPopupWindow places its list against the anchor.
 */
package app.moderation;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravadex.pro.bean.home.SidebarRes;

import app.resources.ResourceIdsA;

import app.util.DisplayUtils;

import sidebar.SidebarAdapter;

import compat.ColorUtil;

import java.util.List;

public class SidebarPopup {

    public Context context;
    public SidebarListPopup popupWindow;
    public SidebarAdapter adapter;
    public boolean showing = false;

    public SidebarPopup(Context context,
                        int selectedPosition,
                        List<String> data,
                        int widthSub,
                        SidebarRes sidebarRes) {
        this.context = context;
        popupWindow = new SidebarListPopup(this.context);
        adapter = new SidebarAdapter(context, data, sidebarRes);
        popupWindow.setBackgroundDrawable(ColorUtil.getDrawable(context, ResourceIdsA.bg_sidebar_popup));
        popupWindow.setAdapter(adapter);
        popupWindow.setVerticalOffset(20);
        adapter.setSelectedIndex(selectedPosition);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Same rule as ListSelectPopup: e.g. a 1080 px display, dpToPx(24) = 72 and widthSub = 0
        // give 1008 px.
        int width = dm.widthPixels - DisplayUtils.dpToPx(24.0F) - widthSub;
        popupWindow.setWidth(width);
        popupWindow.setDropDownGravity(Gravity.CENTER);
        popupWindow.setModal(true);
    }

    public void show() {
        popupWindow.show();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        // Goes through SidebarListPopup's flag, which also resets itself when the window was
        // closed by other means.
        return popupWindow.isShowing();
    }

    public void setAnchorView(View anchorView) {
        popupWindow.setAnchorView(anchorView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // Replaces the listener that SidebarListPopup installs in its constructor, since the
        // window keeps a single item listener.
        popupWindow.setOnItemClickListener(itemClickListener);
    }

    public void setSelectedPosition(int selectedPosition) {
        if (adapter != null) {
            adapter.setSelectedIndex(selectedPosition);
        }
    }

    /**
     * Only the adapter receives the new data; the popup's width, offset and gravity stay as built.
     */
    public void updateData(SidebarRes sidebarRes) {
        if (adapter == null) {
            return;
        }
        adapter.setSidebar(sidebarRes);
    }
}
