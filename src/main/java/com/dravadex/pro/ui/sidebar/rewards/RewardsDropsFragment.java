/*
 * A LinearLayout page that lists surprise drops (blind boxes) and lets the user open them. Each
 * load clears the list, then fetches available boxes and, only after that succeeds, the history.
 * The two lists are combined and handed to a BlindBoxAdapter, with available boxes first. A
 * pull-to-refresh or a successful open reloads the page and notifies the optional ClickCallback.
 * The load callback shows loading once at construction, and every path that ends a load hides it.
 */
package com.dravadex.pro.ui.sidebar.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import resources.Layouts;
import app.resources.ResourceIds;
import app.rewards.BlindBoxAdapter;
import app.rewards.BlindBoxClickListener;
import app.rewards.PageSelectListener;
import app.rewards.RewardsLoadListener;
import app.tabs.ClickCallback;
import ui2.ToastHelper;
import dialog.BlindBoxOpenDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.dravadex.pro.manager.rewards.BlindBoxOpenResponse;
import com.dravadex.pro.manager.rewards.BlindBoxResponse;
import com.dravadex.pro.manager.rewards.RewardsManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RewardsDropsFragment extends LinearLayout {

    public Context hostContext;

    public RecyclerView recyclerView;

    public SmartRefreshLayout refreshLayout;

    /**
     * The list that row clicks index by position. Each finished load replaces it with a new list,
     * so clicks always read the latest data.
     */
    public List<BlindBoxResponse.BlindBox> blindBoxes = new ArrayList<>();

    public BlindBoxAdapter adapter;

    public View emptyView;

    /**
     * May be null; used only to show and hide the loading indicator.
     */
    public RewardsLoadListener loadCallback;

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    public ClickCallback listener;

    public PageSelectListener host;

    public RewardsDropsFragment(
            Context context,
            final PageSelectListener host,
            RewardsLoadListener callback) {
        super(context);
        this.hostContext = context;
        this.host = host;
        this.loadCallback = callback;
        // initViews must run before loadData, because loadData uses the adapter and the views it
        // creates.
        initViews();

        if (loadCallback != null) {
            loadCallback.showLoading();
        }

        loadData();
    }

    /**
     * Clears first so stale rows vanish at once; the adapter is given the emptied list while the
     * requests run.
     */
    public void loadData() {
        blindBoxes.clear();
        adapter.setData(blindBoxes);

        RewardsManager.getInstance().fetchBlindBoxList(new RequestCallback<List<BlindBoxResponse.BlindBox>>() {
            @Override
            public void onSuccess(List<BlindBoxResponse.BlindBox> blindBoxResponse) {
                // The returned list is copied into a list owned by this load. History is appended to
                // this same list further down, so available boxes keep the lower positions.
                final List<BlindBoxResponse.BlindBox> loaded = new ArrayList<>(blindBoxResponse);
                if (blindBoxResponse.isEmpty()) {
                    emptyView.setVisibility(VISIBLE);

                    TextView tv = emptyView.findViewById(ResourceIds.empty_title);
                    TextView tvGo = emptyView.findViewById(ResourceIds.empty_action);
                    tv.setText("You have no available Surprise Drops");

                    tvGo.setOnClickListener(v-> {
                        openQuests(v);
                    });
                } else {
                    emptyView.setVisibility(GONE);
                }

                // History is requested only after the available list arrives, so a failed first
                // request means no history request.
                RewardsManager.getInstance().fetchBlindBoxHistory(new RequestCallback<List<BlindBoxResponse.BlindBox>>() {
                    @Override
                    public void onSuccess(List<BlindBoxResponse.BlindBox> blindBoxResponse) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.closeHeaderOrFooter();
                        }

                        // notify finished
                        if (loadCallback != null) {
                            loadCallback.hideLoading();
                        }

                        // The adapter receives the combined list here, once both lists are loaded.
                        loaded.addAll(blindBoxResponse);
                        blindBoxes = loaded;
                        adapter.setData(blindBoxes);
                    }

                    // If history fails, the available boxes alone are still shown.
                    @Override
                    public void onError(DravadexException e) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.closeHeaderOrFooter();
                        }

                        // notify finished
                        if (loadCallback != null) {
                            loadCallback.hideLoading();
                        }

                        blindBoxes = loaded;
                        adapter.setData(blindBoxes);

                        // With nothing to show, the list is made visible and the empty view
                        // hidden, so a failed load does not show the "no drops" message.
                        if (blindBoxes.isEmpty()) {
                            recyclerView.setVisibility(VISIBLE);
                            emptyView.setVisibility(GONE);
                        }
                    }
                });
            }

            // Opens the quests web page from the empty view's action.
            private void openQuests(View v)
            {
                String url = DomainConfig.getQuestsUrl();
                WebViewActivity.start(hostContext, "Quests", url);
            }


            // blindBoxes was cleared at the start of this load, so unless another load replaced
            // it, this finds it empty and hides the empty view.
            @Override
            public void onError(DravadexException e) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.closeHeaderOrFooter();
                }

                // notify finished
                if (loadCallback != null) {
                    loadCallback.hideLoading();
                }

                if (blindBoxes.isEmpty()) {
                    recyclerView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                }
            }
        });
    }

    public final void initViews() {
        LayoutInflater.from(hostContext).inflate(Layouts.rewards_drops, this);
        recyclerView = findViewById(ResourceIds.drops_list);
        emptyView = findViewById(ResourceIds.empty_layout);

        // The position from the adapter is looked up in the current blindBoxes to get the box id
        // and currency.
        adapter = new BlindBoxAdapter(hostContext, blindBoxes, new BlindBoxClickListener() {
            @Override
            public void onItemClick(int position) {
                openBlindBox(blindBoxes.get(position).getBlindBoxId(), blindBoxes.get(position).getCurrency());
            }
        });

        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(hostContext));
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(ResourceIds.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        // A pull reloads and then notifies the listener; the header closes when the load finishes
        // in any of its end paths.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshKernel) {
                loadData();

                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * On success the tapped box's currency is set on the response before the result dialog shows
     * it. The page is then reloaded so the opened box moves to history. On failure only an error
     * toast appears, and the list stays as it was.
     */
    public final void openBlindBox(int blindBoxId, String currency) {
        RewardsManager.getInstance().openBlindBox(blindBoxId, new RequestCallback<BlindBoxOpenResponse>() {
            @Override
            public void onSuccess(BlindBoxOpenResponse response) {
                response.setCurrency(currency);
                BlindBoxOpenDialog dialog = new BlindBoxOpenDialog(hostContext, host, true);
                dialog.show();
                dialog.showResult(response);

                loadData();

                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

}
