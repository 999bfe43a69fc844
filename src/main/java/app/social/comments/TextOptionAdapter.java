/*
 * Shows a list of text options in which at most one position is drawn in the selected color.
 * setSelectedIndex stores that position and refreshes, and getView compares each row with it.
 */
package app.social.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import java.util.List;

import compat.ColorUtil;

public class TextOptionAdapter extends BaseAdapter {

    public Context context;
    public List<String> items;
    public int selectedIndex;

    public TextOptionAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.selectedIndex = -1; // -1表示没有选中项
    }

    /**
     * There is no bounds check: a position outside the list, such as -1, leaves every row in the
     * normal color.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        // 更新选中状态后，刷新视图
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's color
        // is set from scratch.
        convertView = LayoutInflater.from(context).inflate(ResourceIdsB.itemTextOption, parent, false);

        TextView textView = convertView.findViewById(ResourceIds.optionText);
        textView.setText(items.get(position));

        // 根据是否选中来设置文本颜色
        if (position == selectedIndex) {
            // For example, after setSelectedIndex(1) only the second option gets this color.
            textView.setTextColor(ColorUtil.getColor(context,ColorRes.selectedText)); // 设置选中项的文本颜色
        } else {
            textView.setTextColor(ColorUtil.getColor(context,ColorRes.optionNormalText)); // 设置默认的文本颜色
        }

        return convertView;
    }
}
