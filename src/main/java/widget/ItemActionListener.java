/*
 * Declares the hooks a chart-item list uses: select, edit and delete events, four text formatters
 * for an item, showPopup for a popup, and setItems to replace the list.
 */
package widget;

import app.kline2.ChartItem;

import java.util.List;

public interface ItemActionListener {
    void onItemSelected(ChartItem item);

    void onItemEdited(ChartItem item);

    void onItemDeleted(ChartItem item);

    String formatLabel(ChartItem item, boolean isLong);

    String formatTitle(ChartItem item);

    String formatSubtitle(ChartItem item);

    String formatValue(ChartItem item);

    /**
     * showPopup reports the user's boolean choice through this callback.
     */
    public interface Callback2 {
        void onResult(boolean isLong);
    }

    public void showPopup(ChartItem item, Callback2 callback);

    public void setItems(List<ChartItem> items);
}
