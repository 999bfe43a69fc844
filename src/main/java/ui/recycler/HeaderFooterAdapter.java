/*
 * Lays out an optional header row, the data items and an optional footer row, or an empty-state
 * view when there are no items. getItemCount and getItemViewType must agree on this order: the
 * header is at position 0 and the footer at the last position. Data positions shift by one when a
 * header exists, and onBindViewHolder removes that shift before calling the subclass's bindItem.
 * Header, footer and empty rows each reuse one caller-supplied view, while item rows are inflated
 * from itemLayoutId.
 */
package ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * These are returned as view types for the fixed rows, so types from getDataViewType must not
     * use these values.
     */
    private static final int HEADER_VIEW = 10001;
    private static final int FOOTER_VIEW = 10003;
    private static final int EMPTY_VIEW = 10004;

    public final Context context;
    public final int itemLayoutId;
    public List<T> items;

    public View emptyView;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout;
    public boolean emptyEnabled = false;
    public boolean footerEnabled = false;
    // whether to show header when showing empty view
    public boolean headerWithEmpty = false;

    public HeaderFooterAdapter(Context context, @LayoutRes int itemLayoutId) {
        this(context, itemLayoutId, new ArrayList<T>());
    }

    public HeaderFooterAdapter(Context context, @LayoutRes int itemLayoutId, List<T> items) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /**
     * The empty state needs all three: the flag, a view from setEmptyView or setEmptyLayout, and
     * zero items.
     */
    public final boolean isEmptyShown() {
        return emptyEnabled && emptyView != null && items.size() == 0;
    }

    public final boolean hasFooter() {
        return footerEnabled && footerLayout != null;
    }

    /**
     * Unlike hasFooter, this checks no flag, so a non-null headerLayout alone adds the header row.
     */
    public final boolean hasHeader() {
        return headerLayout != null;
    }

    public abstract void bindItem(CommonViewHolder holder, T item);

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        if (holder.getItemViewType() == HEADER_VIEW ||
            holder.getItemViewType() == FOOTER_VIEW ||
            holder.getItemViewType() == EMPTY_VIEW) {
            // nothing to do
        }
        else {
            // Example: with a header, adapter position 3 maps to items index 2.
            int dataPosition = hasHeader() ? position - 1 : position;
            T item = items.get(dataPosition);
            bindItem(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        // Example: a header, three items and an enabled footer give 1 + 3 + 1 = 5. An empty state
        // with a header, headerWithEmpty and a footer gives 2 + 1 = 3.
        int count = 0;

        if (!isEmptyShown()) {
            count = items.size();

            if (hasHeader()) {
                count++;
            }
        }
        else if (hasHeader() && headerWithEmpty) {
            count = 2;
        }
        else {
            count = 1;
        }

        // always has item at the last position if footer is present
        if (hasFooter()) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // In the empty state the order is header (only with headerWithEmpty), then the empty view,
        // then the footer. Without a header, position 1 is the footer; position 2 is the footer
        // only when both header and footer exist.
        if (isEmptyShown()) {
            boolean isShowingHeaderWithEmpty = hasHeader() && headerWithEmpty;

            if (position == 0) {
                if (isShowingHeaderWithEmpty) {
                    return HEADER_VIEW;
                }
                else {
                    return EMPTY_VIEW;
                }
            }

            if (position == 1) {
                if (isShowingHeaderWithEmpty) {
                    return EMPTY_VIEW;
                }
                else {
                    return FOOTER_VIEW;
                }
            }

            if (position == 2 && hasFooter()) {
                return FOOTER_VIEW;
            }

            return EMPTY_VIEW;
        }
        boolean hasHeader = hasHeader();
        boolean hasFooter = hasFooter();

        if (hasHeader && position == 0) {
            return HEADER_VIEW;
        }

        // Example: with a header, three items and a footer the count is 5, so position 4 is the
        // footer.
        if (hasFooter && position == getItemCount() - 1) {
            // last row is footer
            return FOOTER_VIEW;
        }

        int dataPosition = hasHeader ? position - 1 : position;
        if (dataPosition < items.size()) {
            return getDataViewType(dataPosition);
        }
        else {
            return getDataViewType(position);
        }
    }

    public CommonViewHolder createHolder(View view) {
        return new CommonViewHolder(view);
    }

    public int getDataViewType(int position) {
        return 0;
    }

    /**
     * viewType is ignored here; subclasses that return several data types override this method.
     * Passing parent with false gives the row the parent's layout params without attaching it.
     */
    public CommonViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        switch (viewType) {
            case EMPTY_VIEW:
                holder = createHolder(emptyView);
                break;

            case FOOTER_VIEW:
                holder = createHolder(footerLayout);
                break;

            case HEADER_VIEW:
                holder = createHolder(headerLayout);
                break;

            default:
                // other types for items, override getItemViewType to use it
                holder = createItemHolder(parent, viewType);
                break;
        }

        return holder;
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the given list object itself is
     * kept, and notifyDataSetChanged rebinds every row.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void setEmptyLayout(@LayoutRes int layoutId) {
        // Inflating with a null root drops the layout root's params; setEmptyView then sets
        // MATCH_PARENT on both axes.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setEmptyView(view);
    }

    public void setEmptyView(View view) {
        emptyView = view;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFooterLayout(@LayoutRes int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        addFooterView(view);
    }

    public void addFooterView(View view) {
        // The container is created on first use, and each later call stacks another view inside
        // it. All these views form one footer row, shown only while footerEnabled is true.
        if (footerLayout == null) {
            footerLayout = new LinearLayout(context);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        footerLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
