/*
 * A custom view that lists the user's reward bonuses, with pull-to-refresh and an action for each
 * bonus type. The constructor inflates the layout and starts loadBonuses. That method fetches the
 * list, stores it in items, and switches between the list and an empty-state panel. Each action
 * follows the same pattern: show loading, call RewardsManager, hide loading, show a toast or
 * dialog, then reload and notify the ClickCallback. Blind-box clicks come through an inline
 * listener, and the other actions arrive through the RewardsItemListener methods. Position bonuses
 * go through a RewardsDialog whose onSubmit does the request.
 */
package com.dravadex.pro.ui.sidebar.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.rewards.BlindBoxOpenResponse;
import com.dravadex.pro.manager.rewards.RewardsManager;
import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import com.dravadex.pro.R;

import app.util.NumberFormatUtils;

import app.config.DomainConfig;
import app.dialogs.RewardsDialog;
import app.rewards.BlindBoxClickListener;
import app.rewards.RewardsLoadListener;
import app.tabs.ClickCallback;
import app.callback.RequestCallback;

import dialog.BlindBoxOpenDialog;

import ui2.ToastHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class RewardsBonussesFragment extends LinearLayout implements RewardsAdapter.RewardsItemListener,
        RewardsDialog.SubmitListener {
    public Context context;
    public RecyclerView recyclerView;
    public RewardsAdapter adapter;
    public List<RewardsItem> items = new ArrayList<>();
    public View emptyView;
    public ClickCallback listener;
    public RewardsDialog dialog;
    public RewardsLoadListener loadingListener;
    public SmartRefreshLayout refreshLayout;

    /**
     * The fetch starts inside the constructor, so the loading listener must be passed in here. The
     * click callback is set afterwards through setListener, and stays null until then.
     */
    public RewardsBonussesFragment(Context context, RewardsLoadListener listener) {
        super(context);
        this.context = context;
        this.loadingListener = listener;
        initViews();
        loadBonuses();
    }

    public final void initViews() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(context).inflate(ResourceIdsB.layout_rewards_bonusses, this);

        recyclerView = findViewById(ResourceIds.rewards_recycler_view);
        emptyView = findViewById(ResourceIds.empty_view);
        refreshLayout = findViewById(ResourceIds.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        emptyView = findViewById(ResourceIds.empty_view);
        // A pull reloads the list and also notifies the outer ClickCallback, so any enclosing view
        // can refresh alongside it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout kernel) {
                loadBonuses();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        adapter = new RewardsAdapter(context, items, new BlindBoxClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignore clicks on positions outside the current list
                if (items.size() - 1 < position) {
                    return;
                }
                if (loadingListener != null) {
                    loadingListener.showLoading();
                }
                // Positions refer to the current items list, which loadBonuses replaces. The item
                // is captured in a final local so the success handler still has its fields after
                // the list is reloaded.
                final RewardsItem clickedItem = items.get(position);
                RewardsManager.getInstance().redeemBonus(clickedItem.getId(), new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (loadingListener != null) {
                            loadingListener.hideLoading();
                        }
                        // The result dialog is filled from the clicked item's currency, amount and
                        // template title; the Boolean result is not read.
                        BlindBoxOpenResponse blindBoxOpenResponse = new BlindBoxOpenResponse();
                        blindBoxOpenResponse.setCurrency(clickedItem.getBindCurrency());
                        blindBoxOpenResponse.setBonusAmount(clickedItem.getBonusAmount());
                        blindBoxOpenResponse.setBonusTitle(RewardsManager.getInstance().getTemplate(clickedItem.getBonusType()));
                        BlindBoxOpenDialog blindBoxOpenDialog = new BlindBoxOpenDialog(getContext(), null, false);
                        blindBoxOpenDialog.show();
                        blindBoxOpenDialog.showResult(blindBoxOpenResponse);
                        loadBonuses();
                        if (listener != null) {
                            listener.onClick();
                        }
                    }

                    @Override
                    public void onError(DravadexException e) {
                        if (loadingListener != null) {
                            loadingListener.hideLoading();
                        }
                        ToastHelper.showError(e.errorMsg);
                    }
                });
            }
        }, this);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    public void loadBonuses() {
        RewardsManager.getInstance().fetchBonusList(new RequestCallback<List<RewardsItem>>() {
            @Override
            public void onSuccess(List<RewardsItem> bonuses) {
                // Ends the pull-to-refresh animation only when a pull started this load. Loads
                // started by the constructor or by an action leave the header alone.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.closeHeaderOrFooter();
                }
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                // items now refers to the returned list, which the blind-box click handler
                // indexes.
                items = bonuses;
                if (bonuses.isEmpty()) {
                    recyclerView.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                    TextView text = emptyView.findViewById(ResourceIds.empty_text);
                    var btn = (TextView) emptyView.findViewById(ResourceIds.empty_button);
                    text.setText("You have no available Bonuses");
                    // The empty-state button opens the quests page in a web view, with its URL
                    // taken from DomainConfig.
                    btn.setOnClickListener(this::openQuestsPage);
                } else {
                    recyclerView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    adapter.setData(bonuses);
                }
            }

            private void openQuestsPage(View v) {
                var url = DomainConfig.getQuestsUrl();
                WebViewActivity.start(context, "Quests", url);
            }

            @Override
            public void onError(DravadexException e) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.closeHeaderOrFooter();
                }
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                // If a load fails before any data has arrived, the list stays visible (empty)
                // instead of the empty-state panel. A failure after an earlier success keeps the
                // last shown list.
                if (items.isEmpty()) {
                    recyclerView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onVolumeInit(RewardsItem item) {
        // The click is reported before the request, so it is counted even when the request fails.
        PointReporter.getInstance().trackButtonClick("sidebar_reward_active_free_open", "sidebar");
        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        RewardsManager.getInstance().openFreeVolume(item.getId(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                ToastHelper.showInfoResId(R.string.free_credit_success_tip);
                loadBonuses();
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onError(DravadexException e) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void onVolumeClaim(RewardsItem item) {
        PointReporter.getInstance().trackButtonClick("sidebar_reward_active_free", "sidebar");
        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        RewardsManager.getInstance().pickUpFreeVolume(item.getId(), new RequestCallback<RewardsItem>() {
            @Override
            public void onSuccess(RewardsItem result) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                // A null bonus amount is shown as "0". The formatted string is the trimmed amount,
                // a space, then the currency, inserted into the welcome_gift text.
                var text = String.format(context.getString(R.string.welcome_gift),
                        NumberFormatUtils.trimTrailingZeros(result.getBonusAmount() == null ? "0" : result.getBonusAmount()) + " " + result.getBindCurrency());
                ToastHelper.showInfo(text);
                loadBonuses();
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onError(DravadexException e) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void onLuckyDrawClick(RewardsItem item) {
        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        PointReporter.getInstance().trackButtonClick("sidebar_reward_active_lucky", "sidebar");
        RewardsManager.getInstance().pickUpLuckyDrawBonus(item.getId(), new RequestCallback<RewardsItem>() {
            @Override
            public void onSuccess(RewardsItem result) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                // Unlike onVolumeClaim, there is no default for a null amount here, so the amount
                // is passed to trimTrailingZeros as returned.
                var text = String.format(context.getString(R.string.referral_ok_content),
                        NumberFormatUtils.trimTrailingZeros(result.getBonusAmount()) + " " + result.getBindCurrency());
                ToastHelper.showInfo(text);
                loadBonuses();
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onError(DravadexException e) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void onDefaultAction(RewardsItem item) {
        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        RewardsManager.getInstance().pickUpNormalBonus(item.getId(), new RequestCallback<RewardsItem>() {
            @Override
            public void onSuccess(RewardsItem result) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                var text = String.format(context.getString(R.string.referral_ok_content),
                        NumberFormatUtils.trimTrailingZeros(result.getBonusAmount()) + " " + result.getBindCurrency());
                ToastHelper.showInfo(text);
                loadBonuses();
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onError(DravadexException e) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    /**
     * Null items are ignored. The dialog is built for the given item unless one is already showing,
     * then kept for use by onSubmit.
     */
    public final void showPositionBonusDialog(RewardsItem rewardsItem) {
        if (rewardsItem == null) {
            return;
        }
        // A dialog that is already showing is reused, and the new item is then ignored. Otherwise
        // a fresh dialog is built for this item and this view as its submit listener. The dialog
        // field keeps it so onSubmit can dismiss it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new RewardsDialog(getContext(), rewardsItem, this);
        }

        PointReporter.getInstance().trackButtonClick("sidebar_reward_active_position_bonus", "sidebar");

        dialog.show();
    }

    /**
     * Called when the position bonus dialog is submitted.
     */
    @Override
    public void onSubmit(int id, String currency, String max_leverage, String amount) {

        if (loadingListener != null) {
            loadingListener.showLoading();
        }
        // The id, currency, leverage and amount come from the dialog's submission and are
        // forwarded to the request unchanged.
        RewardsManager.getInstance().pickUpPositionBonus(id, currency, max_leverage, amount, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }

                // dialog is set by showPositionBonusDialog before any submit can happen. The
                // dialog is closed on both success and failure, once the response arrives.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                ToastHelper.showInfoResId(R.string.bonus_already_received);
                loadBonuses();
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onError(DravadexException e) {
                if (loadingListener != null) {
                    loadingListener.hideLoading();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void onPerpPositionClick(RewardsItem item) {
        // Position bonuses need extra input, so this opens the dialog instead of calling the
        // manager directly.
        showPositionBonusDialog(item);
    }

    /**
     * Stops the adapter's countdowns on the list before detaching the adapter. It does nothing if
     * the views were never set up.
     */
    public void releaseAdapter() {
        if (adapter != null && recyclerView != null) {
            adapter.stopAllCountdowns(recyclerView);
            recyclerView.setAdapter(null);
        }
    }
}
