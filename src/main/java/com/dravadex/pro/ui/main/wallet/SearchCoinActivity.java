/*
 * Lets the user pick a currency for the flow chosen by the "mAction" extra, then either opens the
 * next screen or returns the pick as a result. onCreate stores the action, initViews sets the
 * title, the history key and the balance switch, and initData then runs loadCurrencies and
 * showHistory. loadCurrencies fills allCurrencies and displayCurrencies and calls
 * loadHotCurrencies. That method first shows cached popular entries and then rebuilds the list
 * from a network result. The search field, the balance switch and list or history taps all act on
 * the shared lists and adapter, and every pick ends in onTransferToPerp.
 */
package com.dravadex.pro.ui.main.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resources.AnimRes;
import appconfig.TransferOperations;
import app.config.cache.MarketInfoCache;
import app.callback.RequestCallback;
import app.wallet.list.CurrencyListAdapter;
import app.prefs.PrefsRegistry;
import com.google.gson.reflect.TypeToken;
import app.resources.ColorRes;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import app.util.CollectionUtils;
import app.util.DisplayUtils;

import com.google.gson.Gson;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.HotCurrencyData;
import com.dravadex.pro.manager.config.item.Currencies;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.wallet.WalletDataManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import com.dravadex.textview.BoldTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lets the user search and pick a currency for the flow given by the "mAction" extra,
 * with a search history and, for actions 3 and 4, an option to hide small balances.
 */
public class SearchCoinActivity extends BaseActivity implements CurrencyListAdapter.TransferToPerpListener {

    public Context context;
    public CommonTopBar topBar;
    public TextView titleText;
    public EditText searchEdit;
    public RecyclerView coinRecyclerView;
    public CurrencyListAdapter adapter;
    /**
     * Currencies the current action allows, grouped by their sort field; hot currency codes are
     * looked up in this list.
     */
    public List<Currencies> allCurrencies = new ArrayList<>();
    /**
     * Popular entries first, then allCurrencies; the adapter shows this list when the query is
     * empty and small balances are not hidden.
     */
    public List<Currencies> displayCurrencies = new ArrayList<>();
    public ImageView clearHistoryButton, clearSearchButton;
    public LinearLayout historyLayout;
    public RelativeLayout historyContainer;
    /**
     * Value of the "mAction" extra, or 0 if it is missing; it picks the filter, the title, the
     * history key and what a pick does.
     */
    public int actionType;
    /**
     * Prefs key for the search history and the key passed to the hot currency request; only
     * actions 1, 2, 3, 4, 7 and 9 set it.
     */
    public String historyKey;
    /**
     * Most recent pick first; addToHistory caps it at 5 entries.
     */
    public List<String> historyList;
    /**
     * Group name of the previous entry during title marking; an entry gets a header only when its
     * group differs from this value.
     */
    public String lastSortTitle = "";
    public boolean showAssets = false;
    public LinearLayout zeroBalanceLayout;
    public SwitchCompat showZeroSwitch;
    public boolean showNonZero = true;
    /**
     * Entries worth more than 1 USDT, built lazily by applyZeroFilter; setting it to null forces a
     * rebuild on the next call.
     */
    public List<Currencies> nonZeroCurrencies;

    /**
     * Reads actionType, so onCreate must set that field before calling this.
     */
    private void initViews() {
        topBar = findViewById(ResourceIds.top_bar);
        titleText = topBar.getTitleTextView();

        searchEdit = findViewById(ResourceIds.search_edit);
        coinRecyclerView = findViewById(ResourceIds.coin_recycler);
        clearHistoryButton = findViewById(ResourceIds.clear_history);
        historyLayout = findViewById(ResourceIds.history_layout);
        historyContainer = findViewById(ResourceIds.history_container);
        clearSearchButton = findViewById(ResourceIds.clear_search);

        // A one-column grid lays the coins out as a plain vertical list.
        coinRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false));

        clearHistoryButton.setOnClickListener(this::onClearHistoryClick);
        clearSearchButton.setOnClickListener(this::onClearSearchClick);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the search field is single-line: strip pasted or typed line breaks
                if (s.toString().contains("\n")) {
                    // setText fires this watcher again, but the new text has no line break, so the
                    // loop stops; for example "btc\n" becomes "btc".
                    searchEdit.setText(s.toString().replace("\n", ""));
                    // Moves the cursor to the end, since setText would otherwise reset it.
                    searchEdit.setSelection(searchEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the one from the clear button.
                filterBySearch();
            }
        });
        zeroBalanceLayout = findViewById(ResourceIds.zero_balance_layout);
        showZeroSwitch = findViewById(ResourceIds.show_zero_switch);
        // The pref means "show small balances" while a checked switch means "hide them", hence the
        // inversion; a stored false shows the switch checked.
        boolean showZero = PrefsRegistry.getDefaultPrefs().getBoolean("spot_show_zero", Boolean.TRUE);
        showZeroSwitch.setChecked(!showZero);
        showZeroSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyZeroFilter(isChecked);
            }
        });
        // Actions 5, 6 and 8 set no history key. Action 8 makes the top bar invisible, which still
        // keeps its space in the layout.
        switch (actionType) {
            case 1:
            case 2: {
                titleText.setText(StringIds.deposit_title);
                historyKey = "HOT_DEPOSIT_CURRENCY";
                break;
            }
            case 7: {
                titleText.setText(StringIds.title_action_7);
                historyKey = "HOT_WITHDRAW_CURRENCY";
                break;
            }
            case 3:
            case 4: {
                titleText.setText(StringIds.withdraw_title);
                historyKey = "HOT_WITHDRAW_CURRENCY";
                // Only actions 3 and 4 show the balance switch and pass showAssets to the adapter.
                zeroBalanceLayout.setVisibility(View.VISIBLE);
                showAssets = true;
                break;
            }
            case 9: {
                titleText.setText(StringIds.title_action_9);
                historyKey = "HOT_WITHDRAW_CURRENCY";
                break;
            }
            case 5:
            case 6: {
                titleText.setText(StringIds.transfer_title);
                break;
            }
            case 8: {
                topBar.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    private void onClearHistoryClick(View view) {
        historyList.clear();
        // Saves the now empty list, so the history stays cleared after a restart.
        PrefsRegistry.getDefaultPrefs().putStringList(historyKey, historyList);
        historyContainer.setVisibility(View.GONE);
        historyLayout.removeAllViews();
        historyLayout.setVisibility(View.GONE);
    }

    private void onClearSearchClick(View view) {
        // The empty text fires afterTextChanged, so filterBySearch restores the full list and
        // hides this button.
        searchEdit.setText("");
    }

    public static void start(Context context, int mAction) {
        Intent intent = new Intent(context, SearchCoinActivity.class);
        intent.putExtra("mAction", mAction);
        // CLEAR_TOP drops any activities above an existing instance of this screen in the task
        // before the screen is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int mAction) {
        Intent intent = new Intent(activity, SearchCoinActivity.class);
        intent.putExtra("mAction", mAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Actions that call setResult in onTransferToPerp send the picked currency back to this
        // caller.
        activity.startActivityForResult(intent, 0x10000111);
    }

    /**
     * Called by the adapter and by the history chips. It records the pick, then opens deposit (2),
     * a spot-to-perp transfer (5) or withdraw (4), or returns "currency" with RESULT_OK (1 also
     * adds "isPerp"; 3, 6, 7, 8 and 9 only add the currency). In every case, unknown actions
     * included, it then finishes.
     */
    @Override
    public void onTransferToPerp(String currency, boolean enableTransfer2Perp) {
        addToHistory(currency);
        if (actionType == 2) {
            DepositActivity.launch(this, currency, enableTransfer2Perp);
        } else if (actionType == 1) {
            Intent intent = new Intent();
            intent.putExtra("currency", currency);
            intent.putExtra("isPerp", enableTransfer2Perp);
            setResult(RESULT_OK, intent);
        } else if (actionType == 5) {
            TransferActivity.start(this, currency, TransferOperations.spotToPerpOperation);
        } else if (actionType == 6) {
            Intent intent = new Intent();
            intent.putExtra("currency", currency);
            setResult(RESULT_OK, intent);
        } else if (actionType == 4) {
            WithdrawActivity.start(this, currency);
        } else if (actionType == 3) {
            Intent intent = new Intent();
            intent.putExtra("currency", currency);
            setResult(RESULT_OK, intent);
        } else if (actionType == 7 || actionType == 9) {
            Intent intent = new Intent();
            intent.putExtra("currency", currency);
            setResult(RESULT_OK, intent);
        } else if (actionType == 8) {
            Intent intent = new Intent();
            intent.putExtra("currency", currency);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public final void loadHotCurrencies() {
        // Shows cached popular entries straight away, before the network reply arrives.
        applyCurrencies();

        WalletDataManager.getInstance().getHotCurrencies(historyKey, new RequestCallback<List<HotCurrencyData.HotCurrencyItem>>() {
            @Override
            public void onSuccess(List<HotCurrencyData.HotCurrencyItem> hotCurrencyList) {
                // Rebuilds the list from allCurrencies alone, which drops the cached popular
                // entries added by applyCurrencies.
                displayCurrencies.clear();
                displayCurrencies.addAll(allCurrencies);

                if (hotCurrencyList != null) {
                    // Index by currency code; if a code appears twice, the later entry wins.
                    Map<String, Currencies> currenctMap = new HashMap<>();
                    for (Currencies currencyInfo : displayCurrencies) {
                        currenctMap.put(currencyInfo.currency, currencyInfo);
                    }

                    // hot currencies are copies shown on top under the "Popular" section
                    List<Currencies> hotCurrencies = new ArrayList<>();
                    for (HotCurrencyData.HotCurrencyItem hotCurrencyInfo : hotCurrencyList) {
                        Currencies currenciesItem = null;
                        // A clone is changed so the original keeps its own group. The currency is
                        // then listed twice, under "Popular" and under its group. Hot codes
                        // missing from the allowed list are skipped.
                        try {
                            Currencies sourceItem = currenctMap.get(hotCurrencyInfo.getCurrency());
                            if (sourceItem != null) {
                                currenciesItem = (Currencies) sourceItem.clone();
                            }
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        if (currenciesItem != null) {
                            currenciesItem.sort = "Popular";
                            currenciesItem.isHot = true;
                            hotCurrencies.add(currenciesItem);
                        }
                    }
                    // Stored in the background so applyCurrencies can show them on the next
                    // launch.
                    cacheHotCurrencies(SearchCoinActivity.this, hotCurrencies);
                    // Put in front so the "Popular" header is the first one.
                    displayCurrencies.addAll(0, hotCurrencies);
                    // Headers go on the first entry of each run. Groups Popular, Popular, A, A, B
                    // give titles true, false, true, false, true.
                    for (Currencies currencyInfo : displayCurrencies) {
                        if (currencyInfo.sort.equals(lastSortTitle)) {
                            currencyInfo.isShowTitle = false;
                        } else {
                            lastSortTitle = currencyInfo.sort;
                            currencyInfo.isShowTitle = true;
                        }
                    }
                    // The adapter is only created in applyCurrencies and is null when that method
                    // found nothing to show.
                    if (adapter != null) {
                        adapter.setCurrencies(displayCurrencies);
                    }
                    if (actionType == 3 || actionType == 4) {
                        // apply zero-balance value
                        nonZeroCurrencies = null;
                        // The pref stores "show", so it is negated to get the switch's "hide"
                        // value.
                        applyZeroFilter(!PrefsRegistry.getDefaultPrefs().getBoolean("spot_show_zero", Boolean.TRUE));
                    }
                }
            }

            @Override
            public void onError(DravadexException exception) {
            }
        });
    }

    /**
     * Moves the tag to the front without duplicates. [ETH, BTC, USDT] plus BTC gives [BTC, ETH,
     * USDT]; a sixth distinct entry pushes out the oldest.
     */
    public void addToHistory(String tag) {
        historyList.remove(tag);
        historyList.add(0, tag);

        if (historyList.size() > 5) {
            historyList.subList(5, historyList.size()).clear();
        }
        PrefsRegistry.getDefaultPrefs().putStringList(historyKey, historyList);
    }

    /**
     * Builds allCurrencies from the market cache by the flag each action needs: withdraw for 3, 4,
     * 7 and 9, deposit for 1 and 2, perp transfer for 5 and 6.
     */
    public final void loadCurrencies() {
        List<Currencies> currencies = MarketInfoCache.getInstance().getAllCurrencies();
        if (actionType == 3 || actionType == 4) {
            // For 3 and 4, the available amount and USDT value of the first matching asset are
            // written onto each Currencies object from the cache list.
            ArrayList<CurrencyAssetModel> currencyAssets = FundService.getInstance().getCurrencyAssets(true);
            for (Currencies coin : currencies) {
                if (coin.enableWithdraw) {
                    allCurrencies.add(coin);
                    for (CurrencyAssetModel model : currencyAssets) {
                        if (model.currency.equals(coin.currency)) {
                            coin.assets = model.available;
                            coin.balanceUSDT = model.balanceUSDT;
                            break;
                        }
                    }
                }
            }
            // Sorting by group name, ignoring case, keeps each group together, and the header
            // marking relies on that. Collections.sort is stable, so the cache order holds within
            // a group.
            Collections.sort(allCurrencies, new Comparator<Currencies>() {
                @Override
                public int compare(Currencies o1, Currencies o2) {
                    return (o1).sort.compareToIgnoreCase(o2.sort);
                }
            });
        } else if (actionType == 1 || actionType == 2) {
            for (Currencies coin : currencies) {
                if (coin.enableDeposit) {
                    allCurrencies.add(coin);
                }
            }
            Collections.sort(allCurrencies, new Comparator<Currencies>() {
                @Override
                public int compare(Currencies o1, Currencies o2) {
                    return (o1).sort.compareToIgnoreCase(o2.sort);
                }
            });
        } else if (actionType == 7 || actionType == 9) {
            for (Currencies coin : currencies) {
                if (coin.enableWithdraw) {
                    allCurrencies.add(coin);
                }
            }

            Collections.sort(allCurrencies, new Comparator<Currencies>() {
                @Override
                public int compare(Currencies o1, Currencies o2) {
                    return (o1).sort.compareToIgnoreCase(o2.sort);
                }
            });
        } else if (actionType == 5 || actionType == 6) {
            for (Currencies coin : currencies) {
                if (coin.enableTransfer2Perp) {
                    allCurrencies.add(coin);
                }
            }
            Collections.sort(allCurrencies, new Comparator<Currencies>() {
                @Override
                public int compare(Currencies o1, Currencies o2) {
                    return (o1).sort.compareToIgnoreCase(o2.sort);
                }
            });
        } else {
            // Any other action, 0 and 8 included, uses the cache list as is, unfiltered and
            // unsorted.
            allCurrencies = currencies;
        }
        displayCurrencies.addAll(allCurrencies);
        // Must come after displayCurrencies is filled, because applyCurrencies builds the adapter
        // from it.
        loadHotCurrencies();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showHistory() {
        // Reloads the list that addToHistory and the clear button update.
        historyList = PrefsRegistry.getDefaultPrefs().getStringList(historyKey);
        if (!historyList.isEmpty()) {
            historyContainer.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < historyList.size(); i++) {
                String tag = historyList.get(i);
                BoldTextView chip = new BoldTextView(context);
                chip.setText(tag);
                chip.setTextColor(context.getColor(ColorRes.history_chip_text));
                // Padding is in raw pixels while the margin is converted from 12dp.
                int horizontal = 20;
                int vertical = 12;
                int margin = DisplayUtils.dpToPx(12.0F);
                chip.setPadding(horizontal, vertical, horizontal, vertical);
                chip.setBackground(context.getDrawable(DrawableIds.history_chip_bg));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = margin;
                // Captures this chip's tag so a tap picks that currency.
                chip.setOnClickListener(view -> {
                    onHistoryClick(tag, view);
                });
                historyLayout.addView(chip, layoutParams);
            }
        } else {
            historyContainer.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only action 1 returns a perp flag, so only there is it read from the market cache; other
     * actions pass false.
     */
    public final void onHistoryClick(String tag, View view) {
        if (actionType == 1) {
            boolean enableTransfer2Perp = MarketInfoCache.getInstance().getCurrency(tag).enableTransfer2Perp;
            onTransferToPerp(tag, enableTransfer2Perp);
        } else {
            onTransferToPerp(tag, false);
        }
    }

    public List<Currencies> loadCachedCurrencies(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("currencies_cache", Context.MODE_PRIVATE);
        String json = prefs.getString("currencies_list", null);
        // With no saved list, this returns an empty list and applyCurrencies adds no popular
        // entries.
        if (json == null) return new ArrayList<>();
        Gson gson = new Gson();
        // The TypeToken keeps the List<Currencies> element type that Gson needs to rebuild objects
        // rather than maps.
        Type type = new TypeToken<List<Currencies>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_search_coin);
        context = this;
        // Set before initViews, whose switch and visibility choices depend on it.
        actionType = getIntent().getIntExtra("mAction", 0);

        initViews();
        // Runs after initViews because loading fills views found there.
        initData();
    }

    private void initData() {
        loadCurrencies();
        showHistory();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Any launch made through this method plays the app's enter and exit animations.
        overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
    }

    /**
     * Stores the whole list as one JSON string under "currencies_list", replacing the previous
     * one; apply writes it asynchronously.
     */
    public void saveCachedCurrencies(Context context, List<Currencies> currencies) {
        SharedPreferences prefs = context.getSharedPreferences("currencies_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(currencies);
        editor.putString("currencies_list", json);
        editor.apply();
    }

    public void cacheHotCurrencies(Context context, List<Currencies> currencies) {
        // A one-task executor: shutdown still lets the submitted save finish, then ends its
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                saveCachedCurrencies(context, currencies);
            }
        });
        executor.shutdown();
    }

    /**
     * An empty query restores the full list, or the balance-filtered list for 3 and 4 when hiding
     * is on and that list exists. Otherwise entries whose code or name contains the query in any
     * case are kept, so "bt" matches "BTC". Popular copies can then appear twice.
     */
    public final void filterBySearch() {
        if (displayCurrencies == null || adapter == null) return;
        List<Currencies> searchList = new ArrayList<>();
        String query = searchEdit.getText().toString();
        if (TextUtils.isEmpty(query)) {
            if ((actionType == 3 || actionType == 4) && (!PrefsRegistry.getDefaultPrefs().getBoolean("spot_show_zero", Boolean.TRUE)) && nonZeroCurrencies != null) {
                if (adapter != null && !CollectionUtils.isEmpty(nonZeroCurrencies)) {
                    markSortTitles(nonZeroCurrencies);
                    adapter.setCurrencies(nonZeroCurrencies);
                }
            } else {
                if (adapter != null && !CollectionUtils.isEmpty(displayCurrencies)) {
                    markSortTitles(displayCurrencies);
                    adapter.setCurrencies(displayCurrencies);
                }
            }
            clearSearchButton.setVisibility(View.GONE);
        } else {
            // Uses the default locale for lowercasing.
            String lowQuery = query.toLowerCase();
            if (!displayCurrencies.isEmpty()) {
                for (Currencies currencyInfo : displayCurrencies) {
                    if (currencyInfo.currency.toLowerCase().contains(lowQuery) || currencyInfo.name.toLowerCase().contains(lowQuery)) {
                        searchList.add(currencyInfo);
                    }
                }
                // Headers are marked again because filtering breaks up the original runs.
                markSortTitles(searchList);
                adapter.setCurrencies(searchList);
                clearSearchButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Resets the previous group, so the first entry always gets a header.
     */
    private void markSortTitles(List<Currencies> list) {
        lastSortTitle = "";
        for (Currencies currencyInfo : list) {
            if (currencyInfo.sort.equals(lastSortTitle)) {
                currencyInfo.isShowTitle = false;
            } else {
                lastSortTitle = currencyInfo.sort;
                currencyInfo.isShowTitle = true;
            }
        }
    }

    /**
     * A checked value hides small balances. The pref is saved as its negation, and filterBySearch,
     * which rereads that pref, then picks the list.
     */
    public final void applyZeroFilter(boolean checked) {
        if (displayCurrencies == null || adapter == null) return;
        String query = searchEdit.getText().toString();
        PrefsRegistry.getDefaultPrefs().putBoolean("spot_show_zero", !checked);
        showNonZero = !checked;
        // Built from displayCurrencies when missing and reused on later toggles. Only values above 1
        // USDT are kept, so 0.5 and exactly 1 are hidden and 1.01 is shown.
        if (nonZeroCurrencies == null) {
            nonZeroCurrencies = new ArrayList<>();
            for (Currencies currencyInfo : displayCurrencies) {
                // Popular copies carry the same balance as their originals, so a kept currency can
                // appear in both groups.
                if (currencyInfo.balanceUSDT > 1) {
                    nonZeroCurrencies.add(currencyInfo);
                }
            }
        }
        for (Currencies currencyInfo : nonZeroCurrencies) {
            if (currencyInfo.sort.equals(lastSortTitle)) {
                currencyInfo.isShowTitle = false;
            } else {
                lastSortTitle = currencyInfo.sort;
                currencyInfo.isShowTitle = true;
            }
        }
        filterBySearch();
    }

    public final void applyCurrencies() {
        // Reads the popular list that cacheHotCurrencies saved on an earlier run.
        List<Currencies> list = loadCachedCurrencies(this);
        if (list != null && !list.isEmpty()) {
            // The popular entries cached from the last session that this action allows go on top
            // so that the "Popular" group shows at once.
            List<Currencies> allowedList = new ArrayList<>();
            for (Currencies cached : list) {
                for (Currencies info : allCurrencies) {
                    // Matching by code drops cached currencies this action no longer allows; the
                    // cached copy keeps its popular grouping.
                    if (info.currency.equals(cached.currency)) {
                        allowedList.add(cached);
                        break;
                    }
                }
            }
            displayCurrencies.addAll(0, allowedList);
        }
        for (Currencies info : displayCurrencies) {
            if (info.sort.equals(lastSortTitle)) {
                info.isShowTitle = false;
            } else {
                lastSortTitle = info.sort;
                info.isShowTitle = true;
            }
        }
        if (!CollectionUtils.isEmpty(displayCurrencies)) {
            // The adapter is built only when there is something to show.
            adapter = new CurrencyListAdapter(this, displayCurrencies, showAssets);
            adapter.setListener(SearchCoinActivity.this);
            coinRecyclerView.setAdapter(adapter);
            if (actionType == 3 || actionType == 4) {
                // For 3 and 4, this applies the saved hide-small-balances choice once the adapter
                // exists.
                applyZeroFilter(!PrefsRegistry.getDefaultPrefs().getBoolean("spot_show_zero", Boolean.TRUE));
            }
        }
    }
}
