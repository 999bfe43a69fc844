/*
 * Node of a flat chart menu. Its type number marks it as a group, child, divider or one of four
 * selectable leaf kinds. parent and children link items into groups once an adapter builds that
 * structure, and the RectF fields hold layout boxes.
 */
package app.kline2;

import android.graphics.RectF;

import java.util.List;

public class ChartItem
{
	public static int TYPE_DIVIDER = 10;
	public static int TYPE_GROUP = 1;
	public static int TYPE_CHILD = 2;

	public static int TYPE_LEAF = 3;
	public static int TYPE_LEAF_ALT = 4;
	public static int TYPE_LEAF_WIDE = 5;
	public static int TYPE_LEAF_LAST = 6;

	public String name;
	public String key;
	public int type;
	public boolean visible;
	public boolean enabled;

	public String title;
	public String subtitle;

	public String priceType;
	public double priceValue;
	public double amount;

	public boolean expandable;
	public boolean showLabel;
	public float scrollOffset;
	public boolean selected;

	public RectF bounds;
	public RectF hitBounds;
	public RectF iconBounds;
	public ChartItem parent;
	public List<ChartItem> children;

	/**
	 * subtitle, amount, the bounds rectangles and children stay null or zero here until other code
	 * fills them.
	 */
	public ChartItem(String name, int type)
	{
		this.title = "";
		this.key = "";
		this.visible = true;
		this.enabled = true;
		this.expandable = true;
		this.showLabel = true;
		this.priceType = "LP";
		this.priceValue = 0;
		this.scrollOffset = 0;
		this.selected = false;
		this.parent = null;
		this.name = name;
		this.type = type;
	}

	public boolean isLeaf()
	{
		return type == TYPE_LEAF;
	}

	public boolean isChild()
	{
		return type == TYPE_CHILD;
	}

	/**
	 * True for the four types 3 to 6. Groups, children and dividers are never selectable.
	 */
	public boolean isSelectable()
	{
		return type >= TYPE_LEAF && type <= TYPE_LEAF_LAST;
	}

	public boolean isGroup()
	{
		return type == TYPE_GROUP;
	}

	public boolean isDivider()
	{
		return type == TYPE_DIVIDER;
	}

	/**
	 * Checks "Last" before "Index" and "Mark", so a title holding both "Last" and "Index" yields
	 * "LP". A title matching none leaves priceType unchanged.
	 */
	public void updatePriceType(String title)
	{
		if (title.contains("Last"))
			priceType = "LP";
		else if (title.contains("Index"))
			priceType = "IP";
		else if (title.contains("Mark"))
			priceType = "MP";
	}
}
