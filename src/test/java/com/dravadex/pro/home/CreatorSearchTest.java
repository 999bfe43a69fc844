package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.home.search.HomeSearchActivity;
import com.dravadex.pro.ui.main.home.search.SearchViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creator search in the home search screen, against the server's creators. */
@RunWith(RobolectricTestRunner.class)
public class CreatorSearchTest {

    private static List<String> creatorRows(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof SearchViewHolder.CreatorViewHolder) {
                shown.add(((SearchViewHolder.CreatorViewHolder) holder).nameView.getText().toString());
            }
        }
        return shown;
    }

    /** The screen opens with every creator (CreatorService); part of a name keeps only that creator. */
    @Test(timeout = 120000)
    public void creatorNameFindsTheCreator() {
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        RecyclerView list = search.resultsRecycler;
        Home.await(() -> creatorRows(list).size() == 2);
        assertEquals(Arrays.asList("AlphaTrader", "ChartWatcher"), creatorRows(list));

        search.searchView.setText("Watcher");
        // Both loads of the typed search are in (the count goes 1, 0, -1) and the list is laid out again.
        Home.await(() -> "watcher".equals(search.keyword) && search.pendingLoads == -1
                && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        assertEquals(Arrays.asList("ChartWatcher"), creatorRows(list));
    }
}
