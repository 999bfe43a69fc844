/*
 * Shows a titled list of articles, cut to a fixed number of rows normally and widened to a full,
 * searchable and sortable list in search mode. Callers build it with a callback, a row limit and a
 * type, then call setAdapter; typing, sort selection and the more tap use the adapter without a
 * null check. setData keeps the full list in articles, showSearch and hideSearch flip the
 * searching flag and swap two layouts, and both the debounced text watcher and the sort picker
 * pass articles, query and sortMode through filterAndSort into the adapter.
 */
package com.dravadex.pro.ui.setting.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DomainConfig;
import app.article.ui.ArticleAdapter;
import app.profile.filter.ArticleIdFilter;
import app.profile.filter.ArticleNameFilter;
import app.profile.filter.ArticleTagFilter;
import app.profile.filter.StringCallback;
import res.LayoutIds;
import app.resources.ResourceIds;
import res.StringIds;

import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;

import adapter.BaseRecyclerAdapter;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeaturedListView extends LinearLayout {
    public Context context;
    public StringCallback listener;

    public TextView titleView;
    public RecyclerView recyclerView;
    public ArticleAdapter adapter;
    /**
     * Full list from the last setData; every filter and row cut starts from it, and the adapter
     * may be handed a subList view of it rather than a copy.
     */
    public List<ArticleEntity.Article> articles = new ArrayList<>();
    /**
     * Rows shown outside search mode; with limit 3 and 10 articles, only rows 0 to 2 are shown.
     */
    public int limit = 3;

    public String type = "";

    public RelativeLayout normalLayout;
    public TextView headerView;
    public TextView sortLabel;
    public LinearLayout sortButton;
    public LinearLayout searchLayout;

    public EditText searchInput;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that created the
     * view and the debounce runnables run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Last debounce runnable posted, kept so the next keystroke can cancel it.
     */
    public Runnable pendingSearch;

    public final List<ItemPickerSheet.Item> sortOptions = new ArrayList<>();
    public ItemPickerSheet sortDialog;

    /**
     * Search text last applied by the debounce; onSortSelected reuses it so a new sort keeps the
     * current filter, and hideSearch clears it.
     */
    public String query = "";
    /**
     * True between showSearch and hideSearch; it decides whether setData shows all articles or
     * only limit rows, and a debounce run that fires while it is false does nothing.
     */
    public boolean searching;
    public int sortMode = -1;  // <0 filter only, =0 sort by date (newest first), >0 sort by title

    public FeaturedListView(Context context, StringCallback listener, int limit, String type) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.limit = limit;
        this.type = type;
        initViews();
    }

    /**
     * Inflates the layout into this view and wires the more tap, the sort button and the search
     * box; the constructor calls it once, after storing context, limit and type.
     */
    public void initViews() {
        LayoutInflater.from(context).inflate(LayoutIds.view_featured_list, this);

        titleView = findViewById(ResourceIds.tv_more);
        recyclerView = findViewById(ResourceIds.rv_articles);
        recyclerView.setNestedScrollingEnabled(false);
        headerView = findViewById(ResourceIds.tv_header);
        normalLayout = findViewById(ResourceIds.rl_normal);
        sortLabel = findViewById(ResourceIds.tv_sort);
        sortButton = findViewById(ResourceIds.ll_sort);
        searchLayout = findViewById(ResourceIds.ll_search);
        searchInput = findViewById(ResourceIds.et_search);

        titleView.setOnClickListener(v -> onMoreClicked(v));
        sortButton.setOnClickListener(v -> onSortClicked(v));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each keystroke cancels the pending run and posts a fresh one, so filtering
                // happens 800 ms after the last change; typing "abc" quickly gives one filter pass
                // with "abc".
                if (pendingSearch != null) {
                    handler.removeCallbacks(pendingSearch);
                }

                // Debounce: only filter once typing has paused
                pendingSearch = new Runnable() {
                    @Override
                    public void run() {
                        // searching is checked when the run fires, not when it was posted, so the
                        // run that hideSearch's setText("") triggers finds it false and leaves the
                        // adapter alone.
                        if (text != null && searching) {
                            query = text.toString();
                            adapter.setData(filterAndSort(articles, query, sortMode));
                        }
                    }
                };
                handler.postDelayed(pendingSearch, 800);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // type must be non-null; "FEATURED" and "CRYPTO" pick their own headings and any other
        // value falls back to Latest Posts.
        headerView.setText(type.equals("FEATURED") ? "Featured" :
                (type.equals("CRYPTO") ? "Crypto in a minute" : "Latest Posts"));

        // onSortSelected stores the picker position as sortMode, so order matters here: Date first
        // gives 0, the date sort, and Title second gives 1, the title sort.
        sortOptions.add(new ItemPickerSheet.Item(0, "Date"));
        sortOptions.add(new ItemPickerSheet.Item(0, "Title"));
    }

    public void onItemClicked(View v) {

    }

    /**
     * Hands type to the listener and then turns on summaries in the adapter; without a listener
     * the tap does nothing.
     */
    public final void onMoreClicked(View v) {
        if (listener != null) {
            listener.onResult(type);

            adapter.setShowSummary(true);
        }
    }

    public final void onSortClicked(View v) {
        // The sheet, its options and its callback are set up on the first tap only; later taps
        // show the same sheet again.
        if (sortDialog == null) {
            sortDialog = new ItemPickerSheet(getContext(), Gravity.CENTER);
            sortDialog.setTitleText(StringIds.sort_by);
            sortDialog.show(sortOptions, (position, item) -> onSortSelected(position, item));
        }
        sortDialog.show();
    }

    /**
     * Once a choice is made sortMode is 0 or above, so filter-only mode does not return; the label
     * reads Date for 0 and Title for anything else, and the current query is reapplied to the full
     * articles list.
     */
    public final void onSortSelected(int position, ItemPickerSheet.Item item) {
        this.sortMode = position;
        sortLabel.setText(this.sortMode == 0 ? "Date" : "Title");
        adapter.setData(filterAndSort(articles, query, sortMode));
    }

    public void setAdapter(ArticleAdapter adapter) {
        this.adapter = adapter;
        // One span with orientation 1, which is vertical, and no reversal: a plain single-column
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(context,1,1,false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row's article is the adapter's (the shown list, filtered and sorted, not
                // articles); ignores taps on positions past its end.
                if (adapter.items.size() < position +1) return;
                ArticleEntity.Article article = adapter.items.get(position);

                WebViewActivity.startShare(context, article.getTitle(), DomainConfig.getArticleUrl(article), true);
            }
        });
    }

    /**
     * Shows every article unfiltered rather than the last query's result, and swaps the normal
     * layout for the search layout; the adapter update is skipped while no adapter is set.
     */
    public void showSearch() {
        searching = true;
        if (adapter != null && articles != null) {
            adapter.setData(articles);

            adapter.setShowSummary(true);
        }
        normalLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * searching is cleared before setText("") so the debounce run that the text change posts does
     * nothing; the list is then cut back to limit rows and summaries are turned off.
     */
    public void hideSearch() {
        searching = false;
        query = "";
        if (searchInput != null) {
            searchInput.setText("");
        }
        if (adapter != null && articles != null) {
            adapter.setData(articles.size() > limit ? articles.subList(0, limit) : articles);

            adapter.setShowSummary(false);
        }

        normalLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<ArticleEntity.Article> articles) {
        // Stored even when no adapter is set yet, so a later showSearch or hideSearch still has
        // the data.
        this.articles = articles;

        if (adapter != null) {
            // Lists longer than limit appear in full while searching and as their first limit rows
            // otherwise; with limit 3 and 5 articles, search mode shows 5 rows and normal mode 3.
            // query and sortMode are not applied here.
            adapter.setData(articles.size() > limit ? (searching ? articles : articles.subList(0, limit)) : articles);
            String headerText = type.equals("FEATURED") ? "Featured" :
                    (type.equals("CRYPTO") ? "Crypto in a minute" : "Latest Posts");
            adapter.setFilter(headerText);
            if (!searching) {
                normalLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Whether the article has a title that contains text, ignoring case.
     */
    public static boolean matchesTitle(String text, ArticleEntity.Article article) {
        return article.getTitle() != null && article.getTitle().toLowerCase().contains(text.toLowerCase());
    }

    /**
     * Returns a new list on each call, so list, often articles, is never reordered; each mode
     * builds its filter from text with a different filter class.
     */
    public List<ArticleEntity.Article> filterAndSort(List<ArticleEntity.Article> list, String text, int mode) {
        List<ArticleEntity.Article> result;
        if (mode < 0) {
            result = list.stream()
                    .filter(new ArticleIdFilter(text))
                    .collect(Collectors.toList());
        } else if (mode > 0) {
            result = list.stream()
                    .filter(new ArticleNameFilter(text))
                    .collect(Collectors.toList());

            // String.compareTo is case-sensitive, so titles "b", "a", "B" come out as "B", "a",
            // "b".
            Collections.sort(result, new Comparator<ArticleEntity.Article>() {
                @Override
                public int compare(ArticleEntity.Article o1, ArticleEntity.Article o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });
        } else {
            result = list.stream()
                    .filter(new ArticleTagFilter(text))
                    .collect(Collectors.toList());

            Collections.sort(result, new Comparator<ArticleEntity.Article>() {
                @Override
                public int compare(ArticleEntity.Article o1, ArticleEntity.Article o2) {
                    // o2 is compared with o1 to reverse the natural order of getPublishedAt,
                    // putting later values first.
                    return o2.getPublishedAt().compareTo(o1.getPublishedAt());
                }
            });
        }
        return result;
    }
}
