/*
 * Supplies kline entities as tab data: the count and tabs come from entities, and each tab name is
 * an entity's Date. It also keeps a menu list that updateItems rebuilds. On later non-favourites
 * loads, new groups inherit the old selection and their keyed items are attached to them. The
 * selected group's items are moved to the end of the list.
 */
package app.kline2;

import android.text.TextUtils;

import com.dravadex.view.kline.KLineEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KLineAdapter extends BaseObservableAdapter
{
	public List<ChartItem> items;
	public List<KLineEntity> entities;

	public KLineAdapter(List<KLineEntity> entities)
	{
		this.entities = entities;
	}

	@Override
	public List<ChartItem> getItems()
	{
		return items;
	}

	@Override
	public String getTabName(final int index)
	{
		return entities.get(index).Date;
	}

	public void setEntities(List<KLineEntity> entities)
	{
		this.entities = entities;
		notifyDataChanged();
	}

	/**
	 * On the first call, or when favouritesLoad is true, menuItems is just copied. The merge below
	 * also reorders the caller's list in place.
	 */
	public void updateItems(List<ChartItem> menuItems, boolean favouritesLoad)
	{
		if (items != null && menuItems != null && !favouritesLoad)
		{
			Map<String, ChartItem> itemMap = new HashMap<>();
			ChartItem selectedGroup = null;
			boolean didSelectOne = false;
			ChartItem selected = null;

			for (ChartItem newItem : menuItems)
			{
				if (newItem.isGroup())
				{
					itemMap.put(newItem.key, newItem);
					newItem.children = new ArrayList<>();

					if (newItem.selected)
					{
						selected = newItem;
						didSelectOne = true;
					}

					// take over the selection state of the first old group with the same key
					for (ChartItem oldItem : items)
					{
						if (oldItem.isGroup() && newItem.key.equals(oldItem.key))
						{
							// The old group's flag overwrites the new one. The group is recorded
							// as selected only when that flag is true.
							if (newItem.selected = oldItem.selected)
							{
								selected = newItem;
								didSelectOne = true;
							}
							break;
						}
					}
					selectedGroup = newItem;
				}
			}

			// without any selection the last group becomes the selected one
			if (!didSelectOne && selectedGroup != null)
			{
				selectedGroup.selected = true;
			}
			else
			{
				selectedGroup = selected;
			}
			// Items with an empty key are skipped. Selectable and child items join the group with
			// their key and take its selection state.
			for (ChartItem newItem : menuItems)
			{
				if (!TextUtils.isEmpty(newItem.key))
				{
					ChartItem group = itemMap.get(newItem.key);

					if (group != null)
					{
						if (newItem.isSelectable())
						{
							group.children.add(newItem);
							newItem.selected = group.selected;
							newItem.parent = group;
						}
						else if (newItem.isChild())
						{
							group.children.add(newItem);
							newItem.selected = group.selected;
							newItem.parent = group;
						}
					}
				}
			}
			// move the children of the selected group to the end of the list
			if (selectedGroup != null && !selectedGroup.children.isEmpty())
			{
				for (ChartItem childItem : selectedGroup.children)
				{
					menuItems.remove(childItem);
				}
				menuItems.addAll(selectedGroup.children);
			}
		}
		items = new ArrayList<>(menuItems);
	}

	@Override
	public int getCount()
	{
		if (entities == null)
		{
			return 0;
		}
		return entities.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entities.get(position);
	}
}
