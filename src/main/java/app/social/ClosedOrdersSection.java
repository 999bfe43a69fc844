/*
 * Shows a creator's closed trade orders in a one-column list and lets the owner delete trades and
 * flip whether PnL is displayed. bindViews must run first: it finds the views, creates the adapter
 * and starts loadOrders, and every later method uses those views. Each server reply replaces
 * orders, pushes it into the adapter and decides whether the section is shown. showEmptyState, set
 * by setOrdersVisible, keeps an empty section visible. PnL toggling goes through saveChannelConfig
 * with a DisplayPnlCallback, which updates user and pnlToggle only after the server accepts the
 * change.
 */
package app.social;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.social.ClosedOrderData;
import com.dravadex.pro.bean.social.UserData;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;

import resources.Drawables;
import resources.Ids;
import resources.Strings;

import java.util.ArrayList;
import java.util.List;

import app.callback.RequestCallback;
import trade.list.ClosedOrderAdapter;
import ui2.DravadexSnackbar;

public class ClosedOrdersSection extends SectionBase implements ClosedOrderAdapter.ClosedOrderClickListener {
    public RecyclerView ordersList;
    public ClosedOrderAdapter adapter;
    /**
     * Starts as an empty list so the adapter built in bindViews has data. Later replies replace
     * the reference instead of filling this list.
     */
    public List<ClosedOrderData> orders = new ArrayList<>();
    public ImageView pnlToggle;
    public UserData user;
    public RelativeLayout sectionLayout;
    public LinearLayout editLayout;
    /**
     * When true, the section stays visible even with no orders, and the delete buttons and
     * editLayout are shown.
     */
    public boolean showEmptyState;

    public ClosedOrdersSection(Activity activity, boolean readOnly, String creatorId) {
        super(activity, readOnly, creatorId);
    }

    @Override
    public void onActionClick(String tradeId) {
        // After a deletion, orders takes the returned list and loadOrders fetches creatorId's
        // orders again, which also refreshes the adapter and the section visibility.
        SocialManager.getInstance().deleteTrades(tradeId, new RequestCallback<List<ClosedOrderData>>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(List<ClosedOrderData> data) {
                orders = data;
                loadOrders();
                DravadexSnackbar.showInfoResId(Strings.tradeDeleted);
            }
        });
    }

    public int getOrderCount() {
        // A null orders list counts as 0.
        return orders == null ? 0 : orders.size();
    }

    public final void loadOrders() {
        SocialManager.getInstance().loadTradeOrders(creatorId, new RequestCallback<List<ClosedOrderData>>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(List<ClosedOrderData> data) {
                orders = data;
                adapter.setData(data);
                // Example: an empty reply with showEmptyState false hides the section, while the
                // same reply after setOrdersVisible(true) keeps it visible.
                if (data.isEmpty() && !showEmptyState) {
                    sectionLayout.setVisibility(View.GONE);
                } else {
                    sectionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void bindViews(View root) {
        sectionLayout = root.findViewById(Ids.closedOrdersLayout);
        ordersList = root.findViewById(Ids.closedOrdersList);
        pnlToggle = root.findViewById(Ids.pnlToggle);
        editLayout = root.findViewById(Ids.closedOrdersEditLayout);

        ordersList.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
        adapter = new ClosedOrderAdapter(activity, orders, this);
        ordersList.setAdapter(adapter);
        loadOrders();

        pnlToggle.setOnClickListener(v -> onPnlToggleClicked(v));
    }

    public void setOrdersVisible(boolean visible) {
        showEmptyState = visible;
        adapter.setShowDelete(visible);
        // The section is shown when there are orders or the owner is editing, and hidden only when
        // both are false.
        if (!orders.isEmpty() || visible) {
            sectionLayout.setVisibility(View.VISIBLE);
        } else {
            sectionLayout.setVisibility(View.GONE);
        }

        if (visible) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }
    }

    private void onPnlToggleClicked(View v) {
        if (user == null) {
            return;
        }
        // Flips the stored flag: "Y" becomes "N", and any other value, including null, becomes
        // "Y". The user object itself is not changed here.
        String value = "Y".equals(user.getDisplayPnl()) ? "N" : "Y";
        SocialManager.getInstance().saveChannelConfig("displayPnl", value, new DisplayPnlCallback(this, value));
    }

    public void refresh() {
        loadOrders();
    }

    public void bindUser(UserData user) {
        this.user = user;
        // Must follow bindViews, since pnlToggle is found there.
        pnlToggle.setImageResource("Y".equals(user.getDisplayPnl()) ? Drawables.pnlOn : Drawables.pnlOff);
    }

    public void setOrders(List<ClosedOrderData> models) {
        orders = models;
        adapter.setData(models);
    }
}
