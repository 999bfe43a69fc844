/*
 * Runs one search over three sources and shows all results through a single SearchResultAdapter:
 * the spot and contract market lists, filtered in memory, plus articles from SettingManager and
 * creators from SocialManager. filterItems is the entry point. onCreate calls it with the starting
 * keyword, and it is called again 300 ms after typing stops. It lower-cases the query, stores it
 * in currentQuery, starts both network loads and sends the filtered product lists straight to the
 * adapter. Each network callback drops its data if currentQuery has moved on, then calls
 * onLoadFinished, which counts down pendingCount and asks the adapter to redraw once the count
 * reaches zero or below.
 */
package com.dravadex.pro.ui.main.home.search2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.IdIds;
import res.LayoutIds;

import market.ContractDataManager;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.bean.social.CreatorData;
import com.dravadex.pro.manager.setting.SettingManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.CommonSearchView;

import callback.ResponseCallback;
import symbol.SymbolResolver;
import search.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity {

    public CommonSearchView searchView;
    public RecyclerView recyclerView;
    public SearchResultAdapter adapter;

    /**
     * Starting query from the "SEARCH_KEY" extra; onCreate turns a missing value into "".
     */
    public String keyword = "";
    /**
     * When true, creator results are neither loaded nor shown; the flag is also passed to the
     * adapter.
     */
    public boolean hideCreators = false;

    /** 当前生效的搜索词，用于丢弃过期的异步结果 */
    private String currentQuery = "";

    public Runnable searchRunnable;
    public Handler handler;

    /** 等待异步数据加载完成，计数归零后刷新列表 */
    public int pendingCount = 2;

    { handler = new Handler(); }

    // ── 生命周期 ──────────────────────────────────────────────────────────

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeSearchActivity.class));
    }

    /**
     * The keyword and the creator flag travel as extras and are read back in onCreate.
     */
    public static void startWithKeyword(Context context, String keyword, boolean hideCreator) {
        Intent intent = new Intent(context, HomeSearchActivity.class);
        intent.putExtra("SEARCH_KEY", keyword);
        intent.putExtra("HIDE_CREATORS", hideCreator);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHomeSearch);
        Intent intent = getIntent();
        hideCreators = intent.getBooleanExtra("HIDE_CREATORS", false);
        keyword = intent.getStringExtra("SEARCH_KEY");
        // An empty string is needed because initViews calls keyword.length() and filterItems calls
        // isEmpty on it.
        if (keyword == null) keyword = "";
        initViews();
        filterItems(keyword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        // The handler is cleared only after its queued search is removed.
        handler = null;
    }

    // ── 初始化 ────────────────────────────────────────────────────────────

    private void initViews() {
        findViewById(IdIds.backButton).setOnClickListener(v -> finish());
        recyclerView = findViewById(IdIds.searchResultList);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);
        // With no item animator, replacing the result sets runs no change animations.
        recyclerView.setItemAnimator(null);

        // The listener passed here finishes the activity.
        adapter = new SearchResultAdapter(this, hideCreators, view -> finish());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });

        searchView = findViewById(IdIds.searchView);
        searchView.setTextSize(14f);
        searchView.focusInput();
        searchView.setText(keyword);
        // Places the cursor after the prefilled keyword.
        searchView.setSelection(keyword.length());
        searchView.setEditCallback(new CommonSearchView.EditCallback() {
            @Override
            public void onTextChanged(String text) {
                // Debounce: each change cancels the queued search, so filterItems runs only after
                // 300 ms without typing.
                if (searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Trace with the count at 1: the first of the two loads to finish brings
                        // it to 0 and redraws, and the second brings it to -1 and redraws again,
                        // because the check is <= 0.
                        pendingCount = 1;
                        filterItems(text);
                    }
                };
                handler.postDelayed(searchRunnable, 300);
            }
        });
    }

    /**
     * 每次异步数据加载完毕调用，计数归零后刷新列表
     */
    public final void onLoadFinished() {
        // Runs once per finished article or creator load, on success or error.
        pendingCount--;
        if (pendingCount <= 0) {
            adapter.notifyResultsChanged();
        }
    }

    /**
     * 加载文章博客
     */
    public final void loadArticles(String keyword) {
        String[] fields = new String[] {"locale", "slug", "title", "summary", "shareImage", "coverImage"};
        // Always asks for the first page, with 5 as the size argument. keyword here is the
        // lower-cased query from filterItems, not the field of the same name.
        SettingManager.getInstance().searchArticles(fields, "", 5, 1, keyword, new ResponseCallback<ArticleEntity>() {
            @Override
            public void onError(DravadexException e) {
                onLoadFinished();
            }

            @Override
            public void onSuccess(ArticleEntity data) {
                // Rows from a query the user has already replaced are discarded, though the count
                // still goes down.
                if (keyword.equals(currentQuery)) {
                    adapter.setArticles(data.getRows(), data.total, keyword);
                }
                onLoadFinished();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down hides the keyboard; the event is then handled as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 本地行情数据过滤 绑定ui
     */
    public final void filterItems(String input) {
        // Jumps the list to the top before new results are set.
        recyclerView.scrollTo(0, 0);
        String searchText = input;
        if (!searchText.isEmpty()) {
            searchText = searchText.toLowerCase();
        }
        // Stored before loadArticles starts, so its callback sees the query it belongs to.
        currentQuery = searchText;
        loadArticles(searchText);

        // 现货
        List<SpotListItemModel> spotData = ContractDataManager.getInstance().getSpotList();
        List<ProductItemModel> filteredSpot = new ArrayList<>();
        if (null != spotData) {
            List<SpotListItemModel> results = new ArrayList<>();
            // Order of results: exact short-name matches come first, then display-name matches (or
            // every item when the query is empty) in list order, then long-name-only matches at
            // the end. Example: for "abc", the item with short name "ABC" leads and an item found
            // only through its long name comes last.
            for (SpotListItemModel item : spotData) {
                String shortName = SymbolResolver.getInstance().getShortName(item.symbol);
                boolean matched = false;
                if (searchText.isEmpty()) {
                    matched = true;
                } else if (shortName.toLowerCase().equals(searchText)) {
                    matched = true;
                    // Inserting at 0 puts each later exact match before the earlier ones, so
                    // several exact matches end up in reverse list order.
                    filteredSpot.add(0, item);
                    continue;
                } else if (SymbolResolver.getInstance().getDisplayName(item.symbol).toLowerCase().contains(searchText)) {
                    matched = true;
                } else {
                    // The long name is looked up from the short name, not from the symbol.
                    String longName = SymbolResolver.getInstance().getLongName(shortName);
                    if (longName.toLowerCase().contains(searchText)) {
                        matched = true;
                        // Held back so these matches are appended after all other matches.
                        results.add(item);
                        continue;
                    }
                }

                if (matched) {
                    filteredSpot.add(item);
                }
            }
            if (!results.isEmpty()) {
                filteredSpot.addAll(results);
            }
        }

        // 合约
        List<ContractListItemModel> stockData = ContractDataManager.getInstance().getContractList();
        List<ProductItemModel> filteredStock = new ArrayList<>();
        if (null != stockData) {
            List<ContractListItemModel> results = new ArrayList<>();
            for (ContractListItemModel item : stockData) {
                String shortName = SymbolResolver.getInstance().getShortName(item.symbol);
                boolean matched = false;
                if (searchText.isEmpty()) {
                    matched = true;
                } else if (shortName.toLowerCase().equals(searchText)) {
                    matched = true;
                    filteredStock.add(0, item);
                    continue;
                } else if (SymbolResolver.getInstance().getDisplayName(item.symbol).toLowerCase().contains(searchText)) {
                    matched = true;
                } else {
                    String longName = SymbolResolver.getInstance().getLongName(shortName);
                    if (longName.toLowerCase().contains(searchText)) {
                        matched = true;
                        results.add(item);
                        continue;
                    }
                }

                if (matched) {
                    filteredStock.add(item);
                }
            }
            if (!results.isEmpty()) {
                filteredStock.addAll(results);
            }
        }
        // Products are set straight away, without waiting for pendingCount.
        adapter.setProducts(filteredSpot, filteredStock);

        // 过滤博主
        loadCreators(searchText);
    }

    public final void loadCreators(String searchText) {
        // hideCreators 时直接跳过创作者加载
        if (hideCreators) {
            onLoadFinished();
            return;
        }
        // An empty query fetches the full creator list; any other query asks for a creator search.
        if (searchText.isEmpty()) {
            SocialManager.getInstance().getCreators(new ResponseCallback<List<CreatorData>>() {
                @Override
                public void onError(DravadexException e) {
                    hideLoading();
                    onLoadFinished();
                }

                @Override
                public void onSuccess(List<CreatorData> data) {
                    hideLoading();
                    // Creators from a superseded query are dropped, as with articles.
                    if (searchText.equals(currentQuery)) {
                        adapter.setCreators(data);
                    }
                    onLoadFinished();
                }
            });
        } else {
            SocialManager.getInstance().searchCreators(searchText, new ResponseCallback<List<CreatorData>>() {
                @Override
                public void onError(DravadexException e) {
                    hideLoading();
                    onLoadFinished();
                }

                @Override
                public void onSuccess(List<CreatorData> data) {
                    hideLoading();
                    if (searchText.equals(currentQuery)) {
                        adapter.setCreators(data);
                    }
                    onLoadFinished();
                }
            });
        }
    }
}
