/*
 * Binds three rows, each with a title and a value TextView, fills them by index and updates one
 * chosen value. bind must run first because it sets up the lists and resources the setters use.
 * List indexes 0, 1 and 2 are the first, second and third rows.
 */
package ui.trigger;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.Strings;

import java.util.ArrayList;
import java.util.List;

public class TriggerInfoRows {

    public View firstRow;
    public View secondRow;
    public View thirdRow;
    public List<TextView> titleViews;
    public List<TextView> valueViews;
    public TextView selectedValueView;
    public Context context;
    public Resources resources;

    public void bind(View root) {
        context = root.getContext();
        resources = context.getResources();

        firstRow = root.findViewById(ResourceIds.firstRow);
        secondRow = root.findViewById(ResourceIds.secondRow);
        thirdRow = root.findViewById(ResourceIds.thirdRow);

        titleViews = new ArrayList<>();
        valueViews = new ArrayList<>();

        titleViews.add((TextView) firstRow.findViewById(ResourceIds.rowTitle));
        valueViews.add((TextView) firstRow.findViewById(ResourceIds.rowValue));

        titleViews.add((TextView) secondRow.findViewById(ResourceIds.rowTitle));
        valueViews.add((TextView) secondRow.findViewById(ResourceIds.rowValue));

        titleViews.add((TextView) thirdRow.findViewById(ResourceIds.rowTitle));
        valueViews.add((TextView) thirdRow.findViewById(ResourceIds.rowValue));

        // The second row's value stays selected until setTitleIds picks another.
        selectedValueView = valueViews.get(1);
    }

    /**
     * ids needs at least three entries. The row whose id equals Strings.liveTitle becomes the
     * selected value, and a later match overrides an earlier one.
     */
    public void setTitleIds(List<Integer> ids) {
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setText(resources.getString(ids.get(i)));
            if (ids.get(i) == Strings.liveTitle) {
                selectedValueView = valueViews.get(i);
            }
        }
    }

    public void setValues(List<String> values) {

        for (int i = 0; i < valueViews.size(); i++) {
            valueViews.get(i).setText(values.get(i));
        }
    }

    public void setSelectedValue(final String value) {
        if (selectedValueView != null) {
            // View.post runs the update on the view's UI thread, so callers on other threads can
            // use this method; the text changes on a later pass, not at once.
            selectedValueView.post(new Runnable() {
                @Override
                public void run() {
                    selectedValueView.setText(value);
                }
            });
        }
    }


}
