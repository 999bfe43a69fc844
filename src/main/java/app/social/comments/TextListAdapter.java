/*
 * Backs an AdapterView with a list of strings, inflating text_interaction_item_layout rows and
 * reusing them through a TextHolder stored in each view's tag. setItems swaps in the whole list
 * and calls notifyDataSetChanged so the view re-reads the count and rows.
 */
package app.social.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.dravadex.pro.R;

import java.util.List;

public class TextListAdapter extends BaseAdapter {
    public List<String> items;
    public Context context;
    public int itemHeight;
    public int itemWidth;

    public TextListAdapter(List<String> items, Context context, int itemHeight, int itemWidth) {
        this.items = items;
        this.context = context;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Ids are positions, so they change whenever setItems replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated view gets a holder; a recycled convertView already carries one
        // in its tag, which the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.text_interaction_item_layout, parent, false);
            TextHolder holder = new TextHolder();
            holder.textView = convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }
        String item = getItem(position);
        TextHolder holder = (TextHolder) convertView.getTag();
        // The width is set on every bind to 10 pixels more than itemWidth; for example, 120 gives
        // 130.
        holder.textView.setWidth(itemWidth + 10);
        holder.textView.setText(item);
        return convertView;
    }

    public class TextHolder {
        public AppCompatTextView textView;
    }
}
