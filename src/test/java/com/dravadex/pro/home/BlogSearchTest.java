/*
 * Types "And" into home search and waits until the adapter counts 7 articles and its last item has
 * tag 23. It then scrolls to the end and checks the three article titles shown. Tapping the last
 * row's action button must start blog search with the lowercased text. That screen is then built
 * from the intent and must hold all 7 articles. texts collects the given view's text only from
 * attached children, so only laid-out rows count.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.home.search.BlogSearchActivity;
import com.dravadex.pro.ui.main.home.search.HomeSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.ResourceIds;
import resources.ViewIds;

/** Search shows the first three matching articles of the CMS and "View All", which opens blog search with all of them. */
@RunWith(RobolectricTestRunner.class)
public class BlogSearchTest {

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without that view give null and are skipped, so lists with mixed row types can
            // be scanned.
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test(timeout = 120000)
    public void articleResultsAndViewAllOpensBlogSearch() {
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // "and" is in 7 of the CMS's articles (title or summary) and in no market's name.
        search.searchView.setText("And");
        Home.await(() -> search.adapter.articleTotal == 7 && search.adapter.items.get(search.adapter.items.size() - 1).tag == 23);
        RecyclerView list = search.resultsRecycler;
        // Scrolling to the end attaches the last row, which the waits below and the action button
        // lookup depend on.
        list.scrollToPosition(search.adapter.getItemCount() - 1);
        Home.await(() -> texts(list, ViewIds.actionButton).size() > 0 && texts(list, ViewIds.articleTitle).size() == 3);
        assertEquals(Arrays.asList("How do I verify my identity?", "How do I deposit crypto?", "Why is my withdrawal pending?"),
                texts(list, ViewIds.articleTitle));

        View viewAll = list.getLayoutManager().findViewByPosition(search.adapter.getItemCount() - 1);
        Home.click(viewAll.findViewById(ViewIds.actionButton));
        Intent blog = shadowOf(search).getNextStartedActivity();
        assertEquals(BlogSearchActivity.class.getName(), blog.getComponent().getClassName());
        // The typed "And" is passed on lowercased.
        assertEquals("and", blog.getStringExtra("searchText"));

        BlogSearchActivity screen = Robolectric.buildActivity(BlogSearchActivity.class, blog).setup().get();
        Home.await(() -> screen.articles.size() == 7 && texts(screen.recyclerView, ResourceIds.articleTitle).size() > 0);
        assertEquals("How do I verify my identity?", texts(screen.recyclerView, ResourceIds.articleTitle).get(0));
        // Index 6 is the last of the 7 articles.
        assertEquals("Bitcoin halving, in short", screen.articles.get(6).getTitle());
    }
}
