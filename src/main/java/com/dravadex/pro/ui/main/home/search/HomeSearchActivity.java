/*
 * Runs a search screen: typed text is debounced, then matched locally against the visible spot
 * list and the sorted contract list, while creators and articles are fetched asynchronously.
 * performSearch hands the local matches to SearchResultsAdapter at once and then starts both
 * remote loads. Each load that still matches the current keyword calls countDownLoad, and the
 * adapter is rebuilt once pendingLoads drops to zero. The keyword field is shared by the search
 * view, the history callbacks and the staleness check. Up to five recent queries are kept
 * most-recent-first in default prefs under one key and shown by the adapter.
 */
package com.dravadex.pro.ui.main.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.bean.social.CreatorData;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.social.CreatorService;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.view.base.CommonSearchView;

import app.analytics.BrazeEventLogger;
import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.market.MarketListManager;
import app.prefs.PrefsRegistry;
import resources.LayoutIds;
import app.resources.ResourceIds;
import symbol.SymbolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeSearchActivity extends BaseActivity {

    /**
     * This is the same list object handed to the adapter in onCreate, so in-place edits here
     * change what the history row shows. It stays null until onCreate loads it from prefs, which
     * happens after initViews has wired the callbacks that use it.
     */
    public List<String> history;
    public SearchResultsAdapter adapter;
    public CommonSearchView searchView;
    public RecyclerView resultsRecycler;
    /**
     * Holds the last query as typed, in its original case; remote responses are checked against
     * its lower-cased form.
     */
    public String keyword = "";
    /**
     * Read from the HIDE_CREATORS extra. When true, no creator request is made and the adapter
     * leaves the creator section out.
     */
    public boolean hideCreators = false;

    public Handler handler = new Handler();
    /**
     * Holds the debounced search for the latest text, so a newer keystroke or onDestroy can cancel
     * it.
     */
    public Runnable pendingSearch;
    // Number of asynchronous loads still to finish before the list is rebuilt.
    public int pendingLoads = 2;

    /**
     * Must run after setContentView and before history is read, because it creates the adapter
     * that onCreate then fills.
     */
    private void initViews() {
        findViewById(ResourceIds.search_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        resultsRecycler = findViewById(ResourceIds.search_results_recycler);
        DravadexLinearLayoutManager layoutManager =
                new DravadexLinearLayoutManager(this);
        layoutManager.setOrientation(
                DravadexLinearLayoutManager.VERTICAL);
        resultsRecycler.setLayoutManager(layoutManager);
        resultsRecycler.setItemAnimator(null);
        adapter = new SearchResultsAdapter(
                this,
                hideCreators,
                new IndexedCallback<String>() {
                    @Override
                    public void onResult(String item, int type) {
                        // Type 0 stores the symbol in formatted form and closes the screen. Type 1
                        // stores the item as given and stays open. Any other type stores the
                        // current keyword only if it has more than two characters, so "ab" is not
                        // saved but "abc" is.
                        if (type == 0) {
                            String formattedItem =
                                    SymbolUtils.formatSymbol(item);
                            saveSearchHistory(formattedItem);
                            finish();
                        } else if (type == 1) {
                            saveSearchHistory(item);
                        } else {
                            if (!TextUtils.isEmpty(keyword) && keyword.length() > 2) {
                                saveSearchHistory(keyword);
                            }
                        }
                    }
                },
                new SearchResultsAdapter.SearchHistoryListener() {
                    @Override
                    public void onHistoryClick(String item) {
                        // keyword is set before setText so the field and the view agree on the
                        // clicked entry, which saveSearchHistory then moves to the top.
                        keyword = item;
                        searchView.setText(keyword);
                        saveSearchHistory(item);
                    }

                    @Override
                    public void onHistoryClear() {
                        // Clears the shared list in place, then persists the empty list under the
                        // same prefs key that saveSearchHistory writes.
                        keyword = "";
                        searchView.setText(keyword);
                        history.clear();
                        PrefsRegistry.getDefaultPrefs()
                                .putStringList("home_search_history", history);
                    }
                });
        resultsRecycler.setAdapter(adapter);
        resultsRecycler.setOnScrollChangeListener(
                new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(
                            View view,
                            int scrollX,
                            int scrollY,
                            int oldScrollX,
                            int oldScrollY) {
                    }
                });

        searchView = findViewById(ResourceIds.search_view);
        searchView.setTextSize(14.0f);
        searchView.requestInputFocus();
        searchView.setText(keyword);
        // Places the cursor after any keyword prefilled from the SEARCH_KEY extra.
        searchView.setSelection(keyword.length());
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setEditCallback(new CommonSearchView.SearchListener() {
            @Override
            public void onSearch(String text, boolean textChanged) {
                // Each non-null callback cancels the previous pending runnable and schedules a new
                // one 300 ms out. Typing "a", "ab", "abc" in quick succession therefore runs a
                // single search, for "abc".
                if (text != null) {
                    if (pendingSearch != null) {
                        handler.removeCallbacks(pendingSearch);
                    }
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            // Set to 1 rather than 2 so the first remote load to finish for this
                            // query already triggers a rebuild. The second load then takes the
                            // counter below zero and rebuilds again, because countDownLoad checks
                            // for <= 0.
                            pendingLoads = 1;
                            performSearch(text);
                        }
                    };
                    handler.postDelayed(pendingSearch, 300);
                }
            }
        });
    }

    /**
     * Opens the screen with no extras, so onCreate falls back to an empty keyword with creators
     * shown.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HomeSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * These extra keys must match the ones onCreate reads.
     */
    public static void launchWithQuery(
            Context context,
            String searchKey,
            boolean hideCreators) {
        Intent intent = new Intent(context, HomeSearchActivity.class);
        intent.putExtra("SEARCH_KEY", searchKey);
        intent.putExtra("HIDE_CREATORS", hideCreators);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down anywhere on the screen hides the keyboard first; the event is still
        // dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called once per finished remote load for the current query. When the counter drops to zero
     * or below, the adapter rebuilds from its stored spots, features, creators and articles. With
     * the initial value of 2 from onCreate, both loads must finish before the first rebuild.
     */
    public final void countDownLoad() {
        pendingLoads--;
        if (pendingLoads <= 0) {
            adapter.rebuild();
        }
    }

    /**
     * performSearch passes lower-cased text to the loads, so a response counts only while the
     * lower-cased keyword is unchanged since the request. For example, a reply for "bt" that
     * arrives after the user typed "BTC" is dropped and does not count down.
     */
    private boolean isCurrentQuery(String text) {
        return text.equals(keyword.toLowerCase());
    }

    public final void loadCreators(final String text) {
        // With creators hidden there is nothing to wait for, so the count drops at once.
        if (hideCreators) {
            countDownLoad();
            return;
        }
        // An empty query loads the default creator list; any other query looks creators up by
        // name.
        if (text.isEmpty()) {
            CreatorService.getInstance().loadCreators(
                    new RequestCallback<List<CreatorData>>() {
                        @Override
                        public void onError(DravadexException exception) {
                            // The dialog is dismissed even for stale replies; only current replies
                            // touch the adapter or the counter. An error is shown as an empty
                            // creator section, so the load still counts down.
                            dismissLoadingDialog();
                            if (!isCurrentQuery(text)) {
                                return;
                            }
                            adapter.setCreators(new ArrayList<CreatorData>());
                            countDownLoad();
                        }

                        @Override
                        public void onSuccess(List<CreatorData> response) {
                            dismissLoadingDialog();
                            if (!isCurrentQuery(text)) {
                                return;
                            }
                            adapter.setCreators(response);
                            countDownLoad();
                        }
                    });
        } else {
            CreatorService.getInstance().queryCreatorsByName(
                    text,
                    new RequestCallback<List<CreatorData>>() {
                        @Override
                        public void onError(DravadexException exception) {
                            dismissLoadingDialog();
                            if (!isCurrentQuery(text)) {
                                return;
                            }
                            adapter.setCreators(new ArrayList<CreatorData>());
                            countDownLoad();
                        }

                        @Override
                        public void onSuccess(List<CreatorData> response) {
                            dismissLoadingDialog();
                            if (!isCurrentQuery(text)) {
                                return;
                            }
                            adapter.setCreators(response);
                            countDownLoad();
                        }
                    });
        }
    }

    public final void loadArticles(final String text) {
        String[] fields = new String[] {
                "locale", "slug", "title", "summary",
                "shareImage", "coverImage" };
        UserSettingManager.getInstance().searchArticles(
                true,
                fields,
                "",
                5,
                1,
                text,
                new RequestCallback<ArticleEntity>() {
                    @Override
                    public void onError(DravadexException exception) {
                        if (!isCurrentQuery(text)) {
                            return;
                        }
                        // A failed search is shown as an empty article section with a total of 0,
                        // and still counts down.
                        adapter.setArticles(new ArrayList<>(), 0, text);
                        countDownLoad();
                    }

                    @Override
                    public void onSuccess(ArticleEntity entity) {
                        if (!isCurrentQuery(text)) {
                            return;
                        }
                        // entity.total can exceed the rows returned. The adapter uses it for the
                        // header count and to decide whether to show a View All button.
                        adapter.setArticles(
                                entity.getRows(),
                                entity.total,
                                text);
                        countDownLoad();
                    }
                });
    }

    /**
     * Builds the local market matches synchronously, then fires the two remote loads with the
     * lower-cased text.
     */
    public final void performSearch(String text) {
        keyword = text;
        // Logged on every run, including the first one from onCreate and each debounced search.
        BrazeEventLogger.getInstance().logEvent("glossary_term_searched", new HashMap<>());
        resultsRecycler.scrollTo(0, 0);
        // keyword keeps its original case; only the local copy used for matching and for the
        // remote loads is lower-cased.
        if (!text.isEmpty()) {
            text = text.toLowerCase();
        }
        String searchText = text;

        List<SpotListItemModel> allSpots =
                MarketListManager.getInstance().getVisibleSpotList();
        List<SpotListItemModel> spots = new ArrayList<>();
        if (allSpots != null) {
            List<SpotListItemModel> nameMatches = new ArrayList<>();
            for (SpotListItemModel spot : allSpots) {
                String currency =
                        MarketInfoCache.getInstance()
                                .getCoinAlias(spot.symbol);
                // An empty query lists every visible spot in source order.
                if (searchText.isEmpty()) {
                    spots.add(spot);
                } else {
                    // For each spot only the first matching rule applies. An exact alias match is
                    // inserted at the front, so later exact matches land ahead of earlier ones. A
                    // display-name substring match is appended, and a coin-name substring match is
                    // held back. For "ab", the order is: a spot aliased "AB", then one whose
                    // display name contains "ab", then one whose coin name contains "ab".
                    if (currency.toLowerCase().equals(searchText)) {
                        spots.add(0, spot);
                    } else if (MarketInfoCache.getInstance()
                            .getSymbolDisplayName(spot.symbol)
                            .toLowerCase().contains(searchText)) {
                        spots.add(spot);
                    } else if (MarketInfoCache.getInstance()
                            .getCoinName(currency)
                            .toLowerCase().contains(searchText)) {
                        nameMatches.add(spot);
                    }
                }
            }
            // Coin-name matches go after every alias and display-name match.
            if (!nameMatches.isEmpty()) {
                spots.addAll(nameMatches);
            }
        }

        // Contracts use the same three-tier ranking as spots.
        List<ContractListItemModel> allContracts =
                MarketListManager.getInstance().getSortedContractList();
        List<ContractListItemModel> features = new ArrayList<>();
        if (allContracts != null) {
            List<ContractListItemModel> nameMatches = new ArrayList<>();
            for (ContractListItemModel contract : allContracts) {
                String currency =
                        MarketInfoCache.getInstance()
                                .getCoinAlias(contract.symbol);
                if (searchText.isEmpty()) {
                    features.add(contract);
                } else {
                    if (currency.toLowerCase().equals(searchText)) {
                        features.add(0, contract);
                    } else if (MarketInfoCache.getInstance()
                            .getSymbolDisplayName(contract.symbol)
                            .toLowerCase().contains(searchText)) {
                        features.add(contract);
                    } else if (MarketInfoCache.getInstance()
                            .getCoinName(currency)
                            .toLowerCase().contains(searchText)) {
                        nameMatches.add(contract);
                    }
                }
            }
            if (!nameMatches.isEmpty()) {
                features.addAll(nameMatches);
            }
        }

        // The adapter shows these local results right away, with empty creator and article
        // sections that the later rebuild fills.
        adapter.setSearchResults(spots, features);
        loadCreators(searchText);
        loadArticles(searchText);
    }

    /**
     * Moves item to the top without duplicates, keeps at most five entries, then persists the
     * whole list. For example, [c,a,b,d,e] plus "f" becomes [f,c,a,b,d,e] and is trimmed to
     * [f,c,a,b,d], while saving "b" to [a,b,c] gives [b,a,c]. Null or empty items are ignored.
     */
    public void saveSearchHistory(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        if (!history.isEmpty() && history.contains(item)) {
            history.remove(item);
        }
        history.add(0, item);
        if (history.size() > 5) {
            history.subList(5, history.size()).clear();
        }
        PrefsRegistry.getDefaultPrefs().putStringList("home_search_history", history);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.home_search_layout);
        Intent intent = getIntent();
        // A missing SEARCH_KEY extra becomes an empty query, which lists all markets.
        hideCreators = intent.getBooleanExtra("HIDE_CREATORS", false);
        keyword = intent.getStringExtra("SEARCH_KEY");
        if (keyword == null) {
            keyword = "";
        }
        initViews();
        // Read after initViews, which needs keyword but not history. The adapter gets the list
        // before the first search, so the history slot becomes the first row.
        history =
                PrefsRegistry.getDefaultPrefs().getStringList("home_search_history");
        adapter.setHistory(history);
        // The first search runs directly rather than debounced, with pendingLoads still at its
        // initial 2.
        performSearch(keyword);
    }

    @Override
    public void onDestroy() {
        // Cancels a queued search so that performSearch does not run after destroy; the handler is
        // then dropped.
        if (handler != null && pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        handler = null;
        super.onDestroy();
    }
}
