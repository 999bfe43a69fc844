/*
 * Supplies rows for a list of action labels, each shown with an icon picked by its exact text and
 * a title color that depends on the label and on one highlighted position. getView reuses recycled
 * rows through a holder kept in the view tag. It resets both the icon and the color on every call,
 * so nothing carries over from a label the row showed before. The highlighted position is set only
 * in the constructor: setItems swaps the list and refreshes, but leaves that position as it is.
 */
package app.social.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ColorRes;
import app.resources.ResourceIdsA;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import java.util.List;

import compat.ColorUtil;

public class ActionMenuAdapter extends BaseAdapter {

    public List<String> items;
    public Context context;
    /**
     * Position to highlight, compared with each row's position in getView; after setItems it marks
     * whatever label now sits at that index.
     */
    public int selectedIndex;

    public ActionMenuAdapter(List<String> items, Context context, int selectedIndex) {
        this.items = items;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    public class ActionViewHolder {
        public AppCompatTextView titleView;
        public ImageView iconView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list contents change.
        return position;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionViewHolder holder;
        // Only a fresh inflation builds a holder; a recycled view already carries one in its tag,
        // which is read back below in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemActionMenu, parent, false);
            holder = new ActionViewHolder();
            holder.titleView = convertView.findViewById(ResourceIds.actionTitle);
            holder.iconView = convertView.findViewById(ResourceIds.actionIcon);
            convertView.setTag(holder);
        }

        String item = getItem(position);
        holder = (ActionViewHolder) convertView.getTag();
        holder.titleView.setText(item);

        // Matching is exact and case-sensitive, so "pin" or "Unpin" fall to the default and get no
        // icon.
        switch (item) {
            case "Pin":
                holder.iconView.setImageResource(ResourceIdsA.icPin);
                break;
            case "UnPin":
                holder.iconView.setImageResource(ResourceIdsA.icUnpin);
                break;
            case "Block":
                holder.iconView.setImageResource(ResourceIdsA.icBlock);
                break;
            case "Mute":
                holder.iconView.setImageResource(ResourceIdsA.icMute);
                break;
            case "Report":
                holder.iconView.setImageResource(ResourceIdsA.icReport);
                break;
            case "Delete":
                holder.iconView.setImageResource(ResourceIdsA.icDelete);
                break;
            case "Warn":
                holder.iconView.setImageResource(ResourceIdsA.icWarn);
                break;
            default:
                // Resource 0 clears the image, which matters when a recycled row last showed a
                // known action.
                holder.iconView.setImageResource(0);
                break;
        }

        // 根据类型和是否选中设置颜色
        if (item.equals("Delete")) {
            // The Delete color wins over selection: with selectedIndex 2 and "Delete" as the third
            // label, that row still shows the delete color.
            holder.titleView.setTextColor(context.getColor(ColorRes.deleteText)); // 删除项颜色
        }else if (position == selectedIndex) {
            holder.titleView.setTextColor(ColorUtil.getColor(context,ColorRes.selectedText)); // 选中状态
        } else {
            // Every branch sets a color, so a recycled row that was once selected or Delete goes
            // back to normal here.
            holder.titleView.setTextColor(ColorUtil.getColor(context,ColorRes.actionNormalText));// 默认颜色
        }
        return convertView;
    }
}
