/*
 * Shows article search results in a one-column list with pull-to-refresh and load-more. The
 * activity takes a first query from its launching intent and runs it at once. After that, each
 * edit in the search view posts a delayed search on a Handler and cancels the one still waiting,
 * so a request goes out 800 ms after the last change. requestArticles asks the settings manager
 * for ten articles per page and, on success, updates the shared page counter, article list and
 * adapter. Tapping an article opens its web page.
 */
package com.dravadex.pro.ui.main.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import app.article.ui.ArticleAdapter;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.util.DisplayUtils;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.CommonSearchView;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BlogSearchActivity extends BaseActivity {

    public CommonTopBar topBar;
    public CommonSearchView searchView;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ArticleAdapter adapter;
    public int itemWidth;
    public int itemHeight;
    /**
     * Shared with the adapter; load-more appends to it and a successful refresh clears it first.
     */
    public List<ArticleEntity.Article> articles = new ArrayList<>();
    /**
     * Next page to request on load-more. It starts at 1 and advances only after a non-empty page
     * that still leaves more to fetch.
     */
    public int page = 1;
    public Handler searchHandler = new Handler();
    public Runnable pendingSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_blog_search);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Removing every queued callback stops a delayed search from running after the activity is
        // gone.
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        topBar = findViewById(ResourceIds.top_bar);
        searchView = findViewById(ResourceIds.search_view);
        refreshLayout = findViewById(ResourceIds.refresh_layout);
        recyclerView = findViewById(ResourceIds.recycler_view);
        // Item width is the screen width minus 24dp, and the height keeps a 369:200 ratio. For
        // example, 1080px at 3x density gives 1080 − 72 = 1008 wide and 1008 × 200 / 369.0 ≈
        // 546.3, cast to 546 high.
        itemWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dpToPxIn(24f, this);
        itemHeight = (int) (itemWidth * 200 / 369.0);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        adapter = new ArticleAdapter(this, articles, true);
        // Height is passed first, then width.
        adapter.setImageSize(itemHeight, itemWidth);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The bounds check ignores taps on positions beyond the loaded articles.
                if (position < articles.size()){
                    ArticleEntity.Article article = articles.get(position);
                    WebViewActivity.startShare(BlogSearchActivity.this, article.getTitle(),
                            DomainConfig.getArticleUrl(article), true);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        String searchText = getIntent().getStringExtra("searchText");
        // The first search shows the loading dialog and appends to the still-empty list, which
        // acts as page 1.
        requestArticles(false, true, searchText);
        searchView.setText(searchText);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout listener) {
                // Pull-to-refresh re-queries page 1 with the current text and shows no dialog.
                requestArticles(true, false, searchView.getText());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout listener) {
                // Load-more requests the current value of page, which the last successful request
                // advanced.
                requestArticles(false, false, searchView.getText());
            }
        });

        searchView.setEditCallback(new CommonSearchView.SearchListener() {
            @Override
            public void onSearch(final String query, boolean programmaticChange) {
                // Null queries are ignored; an empty string still starts a search.
                if (query == null) {
                    return;
                }

                // 当用户输入时，取消等待中的搜索
                if(pendingSearch != null) {
                    // Cancelling the waiting task means only the last edit in an 800 ms window
                    // sends a request. For example, typing "a", "ab" and "abc" 300 ms apart sends
                    // one request, for "abc".
                    searchHandler.removeCallbacks(pendingSearch);
                }

                // 创建新的搜索任务
                pendingSearch = new Runnable() {
                    @Override
                    public void run() {
                        // Clears the no-more-data state left by an earlier query, so load-more
                        // works again for the new one.
                        refreshLayout.setNoMoreData(false);
                        requestArticles(true, true, query);
                    }
                };

                // 使用postDelayed延迟执行
                searchHandler.postDelayed(pendingSearch, 800L);

            }

        });
    }


    public static void start(Context context, String searchText){
        Intent intent = new Intent(context, BlogSearchActivity.class);
        intent.putExtra("searchText", searchText);
        context.startActivity(intent);
    }

    /**
     * refresh asks for page 1 and replaces the list on success, and loading shows the blocking
     * dialog.
     */
    public final void requestArticles(final boolean refresh, boolean loading, String keyword) {
        if (loading){
            showLoadingDialog();
        }

        String[] fieldsToInclude = {"locale", "slug", "title", "summary", "shareImage", "coverImage"};
        // A refresh always asks for page 1; the page counter is reset only once it succeeds.
        int requestPage = refresh ? 1 : page;
        UserSettingManager.getInstance().searchArticles(true, fieldsToInclude, "", 10, requestPage, keyword, new RequestCallback<ArticleEntity>() {
            @Override
            public void onSuccess(ArticleEntity result) {
                dismissLoadingDialog();
                if (refresh){
                    articles.clear();
                    page = 1;
                }
                articles.addAll(result.getRows());
                adapter.setData(articles);
                // More remains while the total exceeds the loaded count and the last page was
                // non-empty. For example, with a total of 25, pages of 10 and 10 leave 20 < 25, so
                // page becomes 3; a third page of 5 makes 25, which is not more than 25, so paging
                // stops. An empty page also stops paging.
                if (result.total > articles.size() && result.getRows().size() > 0) {
                    page++;
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Both footer and header indicators are ended whichever branch ran above.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(DravadexException e) {
                // On error page and articles stay unchanged, so a retry asks for the same page.
                dismissLoadingDialog();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }
}
