/*
 * Holds one RecyclerView item and caches its child views by id, so repeated binds call
 * findViewById only once per id.
 */
package ui.recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> views = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast to T is unchecked, so a mismatched view type only fails where the caller assigns
     * the result.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(@IdRes int textViewId, String text) {
        TextView textView = findView(textViewId);
        textView.setText(text);
    }
}
