/*
 * Fills a ListView-style sidebar menu from a list of label strings. Each row gets its label, an
 * unread badge taken from the SidebarRes counters, and a text colour and icon that depend on
 * whether the row is the selected index. setSelectedIndex and setSidebar both trigger a full
 * redraw, so the badges and highlight always come from the current fields.
 */
package sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.bean.home.SidebarRes;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.tabs.FeedTabLabels;

import compat.ColorUtil;

import java.util.List;

public class SidebarAdapter extends BaseAdapter {
    public Context context;
    public List<String> items;
    public int selectedIndex;
    public SidebarRes sidebar;

    public SidebarAdapter(Context context, List<String> items, SidebarRes sidebar) {
        this.context = context;
        this.items = items;
        this.sidebar = sidebar;
        // -1 matches no position, so no row starts out highlighted.
        selectedIndex = -1;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setSidebar(SidebarRes sidebar) {
        this.sidebar = sidebar;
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
        // A new row is inflated on every call and convertView is ignored, so each row is built
        // from scratch.
        convertView = LayoutInflater.from(context).inflate(ResourceIdsB.item_sidebar_menu, parent, false);
        TextView textView = convertView.findViewById(ResourceIds.tv_menu_name);
        textView.setText(items.get(position));
        TextView tvBadge = convertView.findViewById(ResourceIds.tv_badge);
        ImageView ivIcon = convertView.findViewById(ResourceIds.iv_menu_icon);
        // The badge starts hidden and is shown only when one of the cases below matches with a
        // positive count.
        tvBadge.setVisibility(View.GONE);
        String menu = items.get(position);
        if (sidebar != null) {
            // A missing counter counts as 0, so the rewards badge can show with only one of its
            // two sources present.
            int totalSurpriseDrop = sidebar.SurpriseDrop == null ? 0 : sidebar.SurpriseDrop.number;
            int totalRewards = sidebar.Rewards == null ? 0 : sidebar.Rewards.number;
            int totalSum = totalSurpriseDrop + totalRewards;
            if (menu.equals(FeedTabLabels.ANNOUNCEMENTS) && sidebar.Announcements != null && sidebar.Announcements.number > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                // Counts from 1 to 9 are shown as digits and anything larger as "9+"; for example,
                // 4 surprise drops plus 7 rewards give 11, shown as "9+" on the rewards row.
                tvBadge.setText(sidebar.Announcements.number <= 9 ? "" + sidebar.Announcements.number : "9+");
            } else if (menu.equals(FeedTabLabels.NOTIFICATIONS) && sidebar.Notifications != null && sidebar.Notifications.number > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText(sidebar.Notifications.number <= 9 ? "" + sidebar.Notifications.number : "9+");
            } else if (menu.equals(FeedTabLabels.REWARDS) && (totalSum) > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText(totalSum <= 9 ? "" + totalSum : "9+");
            } else if (menu.equals(FeedTabLabels.EXCLUSIVE_CONTENT)) {
                // The exclusive-content badge needs both counters present, and it shows their sum.
                if (sidebar.SocialExclusiveComments != null && sidebar.SocialExclusiveFeeds != null
                        && (sidebar.SocialExclusiveComments.number + sidebar.SocialExclusiveFeeds.number > 0)) {
                    int totalUnread = sidebar.SocialExclusiveComments.number + sidebar.SocialExclusiveFeeds.number;
                    tvBadge.setVisibility(View.VISIBLE);
                    tvBadge.setText(totalUnread <= 9 ? "" + totalUnread : "9+");
                }
            }
        }
        if (position == selectedIndex) {
            textView.setTextColor(ColorUtil.getColor(context, ColorRes.text_selected));
            // The icon drawable name comes from the label plus a state suffix, lowercased with
            // spaces removed, so a label "My Assets" looks up "myassets_select". getIdentifier
            // returns 0 when no drawable has that name.
            String name = (items.get(position) + "_select").toLowerCase().replace(" ", "");
            ivIcon.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        } else {
            textView.setTextColor(ColorUtil.getColor(context, ColorRes.text_normal));
            String name = (items.get(position) + "_normal").toLowerCase().replace(" ", "");
            ivIcon.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        }

        return convertView;
    }
}
