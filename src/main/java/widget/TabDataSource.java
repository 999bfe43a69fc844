/*
 * Supplies tab contents: the chart items, a count with per-position items and tab names, and
 * observer registration for change notices.
 */
package widget;

import android.database.DataSetObserver;

import app.kline2.ChartItem;

import java.util.List;

public interface TabDataSource {
    List<ChartItem> getItems();

    int getCount();

    Object getItem(int position);

    String getTabName(int position);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
