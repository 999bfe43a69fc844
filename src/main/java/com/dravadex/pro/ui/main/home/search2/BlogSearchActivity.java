/*
 * Shows a paged, one-column list of articles that match a search text, which arrives in the
 * "searchText" extra set by start. onCreate builds the views and makes the first query.
 * Pull-to-refresh, load-more and debounced typing all call loadArticles, which asks
 * SettingManager.searchArticles for one page and merges the rows into the articles list given to
 * the adapter. The page field holds the page to request next between calls, and only the success
 * callback moves it forward or resets it. A Handler delays typed searches, and its queue is
 * emptied on destroy.
 */
package com.dravadex.pro.ui.main.home.search2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.IdIds;
import res.LayoutIds;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.manager.setting.SettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.CommonSearchView;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refresh.RefreshLayout;
import util.ScreenUtils;
import callback.ResponseCallback;
import listener.OnLoadMoreListener;
import listener.OnRefreshListener;
import blog.BlogSearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客搜索
 */
public class BlogSearchActivity extends BaseActivity {

    public CommonTopBar topBar;

    public CommonSearchView searchView;
    public SmartRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    public BlogSearchAdapter adapter;

    /**
     * The same list instance is given to the adapter at construction and again through setData
     * after each merge; only a successful refresh clears it.
     */
    public List<ArticleEntity.Article> articles = new ArrayList<>();
    /**
     * Page to request on the next load-more: it starts at 1, a successful refresh sets it back to
     * 1, and it is incremented only when more rows remain.
     */
    public int page = 1;

    public int contentWidth;
    public int itemHeight;

    /**
     * The pending debounced search, kept so that the next keystroke can cancel it before it runs.
     */
    public Runnable searchRunnable;
    public Handler handler;

    public static void start(Context context, String searchText) {
        Intent intent = new Intent(context, BlogSearchActivity.class);
        intent.putExtra("searchText", searchText);
        context.startActivity(intent);
    }

    {
        // A no-argument Handler binds to the looper of the constructing thread, which for an
        // activity is the main thread, so delayed searches run on the UI thread.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityBlogSearch);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Drops a debounced search that is still queued, so loadArticles cannot run for an
        // activity that is being destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        topBar = findViewById(IdIds.topBar);
        searchView = findViewById(IdIds.searchView);
        refreshLayout = findViewById(IdIds.refreshLayout);
        recyclerView = findViewById(IdIds.blogList);
        // Screen width minus 24dp. Example: a 1080px screen at density 3 gives 1080 - 72 = 1008px.
        contentWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(24f, this);
        // Keeps a 369:200 width-to-height ratio. The product is an int and the division is a
        // double: 1008 * 200 = 201600, / 369.0 = 546.3, cast down to 546px.
        itemHeight = (int) (contentWidth * 200 / 369.0);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        adapter = new BlogSearchAdapter(this, articles, true);
        adapter.setItemSize(itemHeight, contentWidth);
        recyclerView.setAdapter(adapter);
        String searchText = getIntent().getStringExtra("searchText");
        // Not a refresh, yet it still starts from page 1 on an empty list because both fields hold
        // their initial values.
        loadArticles(false, true, searchText);
        searchView.setText(searchText);

        refreshLayout.L(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadArticles(true, false, searchView.getText());
            }
        });
        refreshLayout.K(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadArticles(false, false, searchView.getText());
            }
        });
        searchView.setEditCallback(new CommonSearchView.EditCallback() {
            @Override
            public void onTextChanged(String text) {
                // Each keystroke cancels the queued search and queues a new one, so only text left
                // unchanged for 800 ms is searched.
                if (searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }

                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.J(false);
                        // A typed search replaces the list from page 1 and shows the loading
                        // indicator.
                        loadArticles(true, true, text);
                    }
                };
                handler.postDelayed(searchRunnable, 800);
            }
        });
    }

    /**
     * isRefresh chooses page 1 and clear-on-success. Otherwise the current page is appended.
     * showLoading only controls the indicator, which both callbacks hide.
     */
    public final void loadArticles(final boolean isRefresh, boolean showLoading, String searchText) {
        if (showLoading) {
            showLoading();
        }
        String[] fields = new String[] {"locale", "slug", "title", "summary", "shareImage", "coverImage"};
        // A refresh asks for page 1; the page counter is reset only once it succeeds.
        int requestPage = isRefresh ? 1 : page;
        SettingManager.getInstance().searchArticles(fields, "", 10, requestPage, searchText, new ResponseCallback<ArticleEntity>() {
            @Override
            public void onError(DravadexException e) {
                hideLoading();
                refreshLayout.o();
                refreshLayout.t();
            }

            @Override
            public void onSuccess(ArticleEntity data) {
                hideLoading();
                // The clear happens inside the success path, so a failed refresh leaves the rows
                // already shown in place.
                if (isRefresh) {
                    articles.clear();
                    page = 1;
                }
                articles.addAll(data.getRows());
                adapter.setData(articles);
                // More pages remain only if the reported total exceeds the rows held and this page
                // was not empty. Example: total 25, pages of 10 leave page at 2, then 3, and the
                // third page (25 rows held) takes the else branch. An empty page stops paging even
                // if total says more.
                if (data.total > articles.size() && data.getRows().size() > 0) {
                    page++;
                    refreshLayout.o();
                } else {
                    refreshLayout.s();
                }
                refreshLayout.o();
                refreshLayout.t();
            }
        });
    }

}
