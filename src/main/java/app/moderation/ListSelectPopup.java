/*
 * Inflates a list layout into a PopupWindow whose width comes from the screen width. A
 * TextOptionAdapter fills the list and marks the selected index. Each item tap is passed to the
 * optional listener before the popup closes itself.
 */
package app.moderation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.social.comments.TextOptionAdapter;

import app.util.DisplayUtils;

import java.util.List;

/**
 * Popup window showing a selectable list of text options.
 */
public class ListSelectPopup extends PopupWindow {

    /**
     * Optional; set through setOnItemClickListener at any time before a tap.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    public TextOptionAdapter adapter;

    public ListSelectPopup(Context context,
                           int selectedPosition,
                           List<String> data,
                           int widthSub) {
        super(context);
        View view = LayoutInflater.from(context).inflate(ResourceIdsB.popup_list_select, null);
        setContentView(view);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is the display width minus dpToPx(24) and widthSub; e.g. 1080 px with dpToPx(24) =
        // 72 and widthSub = 100 gives 908 px. The constructor does not set a height.
        setWidth(dm.widthPixels - DisplayUtils.dpToPx(24.0F) - widthSub);
        // An opaque light background, so the grey and dark option texts read over the feed.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F5F5F5")));

        ListView listView = view.findViewById(ResourceIds.listView);
        adapter = new TextOptionAdapter(context, data);
        adapter.setSelectedIndex(selectedPosition);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onItemClicked(parent, itemView, position, id));
    }

    public final void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapterView, view, position, id);
        }
        // Dismisses on every tap, with or without a listener.
        dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Only the adapter receives the new index; nothing else in the popup changes here.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (adapter != null) {
            adapter.setSelectedIndex(selectedPosition);
        }
    }
}
