/*
 * Shows the user's withdrawal addresses as a paged list, optionally filtered to one currency.
 * loadAddresses fetches 20 rows for the current page and currencyCode, then either replaces the
 * list on page 1 or appends to it. Pull-to-refresh, resume, clearing the filter and picking a
 * currency each reset page to 1 before loading, while load more advances it first. The top bar's
 * right icon opens withdrawal settings and the add action opens AddAddressActivity.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AddressAdapter;

import app.callback.RequestCallback;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.setting.WithdrawalSettingsActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import ui2.DravadexSnackbar;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalAddressActivity extends BaseActivity {

    public View emptyView;
    public RelativeLayout coinSearchLayout;
    public TextView currencyText;
    public ImageView iconView;
    public ImageView clearButton;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView titleView;

    // ---- State ----

    public int page = 1;
    /**
     * Passed as the currency filter; onClearClick empties it and labels the filter as all coins.
     */
    public String currencyCode = "";


    /**
     * The adapter is given this same list at construction and again through setItems after each
     * load; loadAddresses changes it in place.
     */
    public final List<AddressData.AddressItem> addresses = new ArrayList<>();


    public AddressAdapter adapter;

    private void initViews() {
        ((CommonTopBar) findViewById(R.id.top_bar))
                .getRightImageView()
                .setOnClickListener(this::onHelpClick);
        coinSearchLayout = findViewById(R.id.rl_coin_search_button);
        currencyText = findViewById(R.id.tv_currency);
        iconView = findViewById(R.id.iv_icon);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.rv_list);
        titleView = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.tv_empty);
        clearButton = findViewById(R.id.iv_clear);

        adapter = new AddressAdapter(this, addresses);
        // One column, so the rows stack like a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.action_add).setOnClickListener(this::onAddClick);
        coinSearchLayout.setOnClickListener(this::onCoinClick);

        // Refresh resets page before loading so the response replaces the list. Load more
        // increments page first and passes true, so a failure can undo the increment.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                loadAddresses(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadAddresses(true);
            }
        });
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void onHelpClick(View v) {
        WithdrawalSettingsActivity.start(this);
    }

    private void onAddClick(View v) {
        AddAddressActivity.start(this);
    }

    private void onCoinClick(View v) {
        SearchCoinActivity.startForResult(this, 9);
    }

    /**
     * Drops the currency filter, hides the clear button and reloads from the first page.
     */
    private void onClearClick(View v) {
        currencyCode = "";
        page = 1;
        currencyText.setText(R.string.all_coins);
        clearButton.setVisibility(View.GONE);
        loadAddresses(false);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, WithdrawalAddressActivity.class);
        context.startActivity(starter);
    }


    /**
     * Requests page number page, which starts at 1, with 20 rows. An empty page makes
     * finishLoadMore report the load-more gesture as unsuccessful.
     */
    public final void loadAddresses(boolean isLoadMore) {
        WithdrawManager.getInstance().getAddressList(page, 20, currencyCode, "", true, new RequestCallback<AddressData>() {
            @Override
            public void onSuccess(AddressData data) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(data.rows.size() > 0);
                // Page 1 replaces the old rows and later pages append. For example, after pages 1
                // and 2 have filled 40 rows, a refresh sets page to 1 and the list restarts from
                // that page's rows.
                if (page <= 1) {
                    addresses.clear();
                }
                addresses.addAll(data.rows);
                // Visibility depends on the whole list, not on this page, so an empty later page
                // keeps the list visible.
                if (addresses.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (adapter != null) {
                    adapter.setItems(addresses);
                }
            }

            @Override
            public void onError(DravadexException e) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Only a failed load more rolls page back, so the next load more asks for the same
                // page again: if page 3 fails, page returns to 2 and the next pull requests 3. A
                // failed refresh leaves page at 1.
                if (isLoadMore && page > 1) {
                    page--;
                }
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 268435729) {
            if (data == null) return;
            // The chosen currency arrives in the "currency" extra. The clear button is shown
            // either way, but the list reloads only when the currency is non-empty.
            String currency = data.getStringExtra("currency");
            currencyCode = currency;
            currencyText.setText(currency);
            clearButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currencyCode)) {
                page = 1;
                loadAddresses(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_address);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen returns, such as after adding an address,
        // so the first page is loaded again each time.
        page = 1;
        loadAddresses(false);
    }

}
