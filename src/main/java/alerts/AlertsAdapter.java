/*
 * Fills an expandable list with price alerts grouped under string keys. Each map entry becomes a
 * group row showing the key's display name, its alert count and an expand arrow. Each alert in
 * that entry's list becomes a child row with its price or percentage, a status label and an action
 * icon. Groups and children are addressed by index into the ArrayMap, so the position, the key
 * used for cache lookups and the displayed row all come from the same map. Tapping a child's
 * action icon reports that alert's id to the RowClickListener, and updateGroups swaps in a new map
 * and redraws.
 */
package alerts;

import android.content.Context;
import android.content.res.Resources;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravadex.pro.manager.user.model.AlertData;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.config.cache.MarketInfoCache;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.util.ArrayList;

/**
 * Adapter to fill the listview
 */
public class AlertsAdapter extends BaseExpandableListAdapter {

	/** Alert rows grouped by key */
	public ArrayMap<String, ArrayList<AlertData.AlertRow>> groups;
	/**
	 * Used for its resources (colours and drawables) when binding child rows; inflation uses the
	 * parent view's context instead.
	 */
	public Context context;
	public boolean showRowActions;
	/**
	 * May be null, in which case action-icon taps do nothing.
	 */
	public RowClickListener rowClickListener;

	/** Interface for item click events */
	public interface RowClickListener {
		void onRowClick(int rowId);
	}

	/**
	 * AlertsAdapter
	 * @param groups data structure to store all the alerts
	 * @param context The context
	 * @param showRowActions row actions flag
	 * @param rowClickListener Listener for item click
	 */
	public AlertsAdapter(ArrayMap<String, ArrayList<AlertData.AlertRow>> groups,
	              Context context, boolean showRowActions, RowClickListener rowClickListener) {
		this.groups = groups;
		this.context = context;
		this.showRowActions = showRowActions;
		this.rowClickListener = rowClickListener;
	}

	/**
	 * Reports the alert's own id rather than its list position, so the listener can identify the
	 * alert independently of where it sits in the groups.
	 */
	public final void notifyRowClicked(AlertData.AlertRow row, View holder) {
		if(rowClickListener != null) rowClickListener.onRowClick(row.getId());
	}

	/** Updates the list and refreshes it */
	public void updateGroups(ArrayMap<String, ArrayList<AlertData.AlertRow>> groups) {
		// The map is replaced by reference; a map edited in place still needs notifyDataSetChanged
		// before the list shows the change.
		this.groups = groups;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group position is an index into the ArrayMap, so any position outside 0 to size minus 1
		// throws.
		return this.groups.valueAt(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so the list cannot track a row
		// across data changes by its id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Resources resources = this.context.getResources();
		final ChildViewHolder childViewHolder ;
		// Holder pattern: a new view is inflated once and its subviews are cached in its tag, and
		// a recycled view reuses that cached holder instead of searching again.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_alert_child,parent,false);
			childViewHolder = new ChildViewHolder();
			childViewHolder.priceText = convertView.findViewById(ResourceIds.tv_price);
			childViewHolder.toggleText = convertView.findViewById(ResourceIds.tv_status);
			childViewHolder.deleteButton = convertView.findViewById(ResourceIds.iv_action);
			childViewHolder.rowLayout = convertView.findViewById(ResourceIds.rl_item);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// The row comes from the same group index whose key supplies the price precision and
		// display name.
		final AlertData.AlertRow row = this.groups.valueAt(groupPosition).get(childPosition);

		// Price
		String formattedPrice = StringUtils.formatRoundedWithSeparators(row.getPrice(), MarketInfoCache.getInstance().getPricePrecision(this.groups.keyAt(groupPosition)));
		// Alert types above 1 show the amplitude multiplied by 100 and formatted with precision 1,
		// then the formatted price in brackets, as "<percent>% (<price>)". Types up to 1 show only
		// the price, in a different colour.
		if (row.getPriceAlertType() > 1.0d) {
			// Percentage
			String percentText = NumberFormatUtils.formatFixed(NumberFormatUtils.multiply2(row.getAmplitude(), 100.0), 1);
			childViewHolder.priceText.setText(String.format("%s%% (%s)", percentText, formattedPrice));
			childViewHolder.priceText.setTextColor(resources.getColor(ColorRes.text_percent));
		} else {
			StringUtils.formatNumberWithDigits(row.getPrice(), true, MarketInfoCache.getInstance().getPricePrecision(this.groups.keyAt(groupPosition)));
			childViewHolder.priceText.setText(formattedPrice);
			childViewHolder.priceText.setTextColor(resources.getColor(ColorRes.text_price));
		}

		// Action icon clicked
		childViewHolder.deleteButton.setOnClickListener(view -> notifyRowClicked(row, view));

		// Status label
		int statusTextId = (row.getEnable() == 0) ? StringIds.alert_disabled : StringIds.alert_enabled;
		// A repeating alert shows the repeat label whether or not it is enabled, but the colour
		// and background below still follow the enable flag, so a disabled repeating alert shows
		// "repeat" in disabled styling.
		if (row.getRepeatAlert())
			statusTextId = StringIds.alert_repeat;
		childViewHolder.toggleText.setText(statusTextId);
		childViewHolder.toggleText.setTextColor(resources.getColor(row.getEnable() == 0 ? ColorRes.text_disabled : ColorRes.text_enabled));
		childViewHolder.toggleText.setBackground(resources.getDrawable(row.getEnable() == 0 ? DrawableIds.bg_alert_disabled : DrawableIds.bg_alert_enabled));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groups.valueAt(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.valueAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// One group per key in the map.
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_alert_group, parent, false);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.groupTitle = convertView.findViewById(ResourceIds.tv_group_title);
			groupViewHolder.groupArrow = convertView.findViewById(ResourceIds.iv_arrow);
			groupViewHolder.groupCount = convertView.findViewById(ResourceIds.tv_count);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The title is the market cache's display name for the key, not the raw key, and the count
		// is the size of that key's alert list.
		groupViewHolder.groupTitle.setText(MarketInfoCache.getInstance().getSymbolDisplayName(this.groups.keyAt(groupPosition)));
		groupViewHolder.groupCount.setText(String.format("%d", this.groups.valueAt(groupPosition).size()));
		// The arrow is set on every bind because a recycled view may still show another group's
		// state.
		if (isExpanded) {
			groupViewHolder.groupArrow.setImageResource(DrawableIds.ic_arrow_expanded);
		} else {
			groupViewHolder.groupArrow.setImageResource(DrawableIds.ic_arrow_collapsed);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children are selectable, so row taps still reach the list's own child click
		// handling, separately from the icon listener.
		return true;
	}

	/** Holder for the group view */
	public static class GroupViewHolder {
		public TextView groupTitle ;
		public ImageView groupArrow ;
		public TextView groupCount ;
	}

	/** Holder for the item view */
	public static class ChildViewHolder {
		public RelativeLayout rowLayout;
		public TextView priceText ;
		public TextView toggleText ;
		public ImageView deleteButton ;
	}
}
