/*
 * Shows pages of contract PnL orders fetched through SocialManager, six per page, and lets the
 * user submit one order id with a chosen display type. The constructor requests the first page.
 * Each successful reply fills the adapter, stores the total and recomputes the page count, which
 * the previous and next buttons use as bounds before they request another page. Tapping a row
 * copies a shortened id into the input field. Submit checks that field and the two checkboxes
 * before sending the id and type. A successful submit closes the dialog and hands the returned
 * list to the ClosedOrdersListener, if one was given.
 */
package app.social2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.resources.ResourceIdsE;

import app.callback.RequestCallback;
import app.util.StringUtils;
import dialog.BaseDialog;
import trade.list.ContractPnlAdapter;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import com.dravadex.pro.bean.social.ClosedOrderData;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约盈亏单弹窗
 */
public class ContractPnlDialog extends BaseDialog implements ContractPnlAdapter.OrderClickListener {

    public TextView titleView;
    public ImageView closeButton;
    public EditText inputField;
    public LinearLayout percentToggle;
    public ImageView percentIcon;
    public LinearLayout valueToggle;
    public ImageView valueIcon;
    public RecyclerView orderList;
    public LinearLayout prevButton;
    public LinearLayout nextButton;
    public Button submitButton;
    public TextView pageText;
    public TextView emptyView;

    public ContractPnlAdapter orderAdapter;
    public Context context;
    public ClosedOrdersListener listener;
    /**
     * 1-based page sent by loadOrders. It is changed only by the previous and next buttons, which
     * keep it between 1 and pageCount.
     */
    public int pageIndex = 1;
    /**
     * Order count from the last successful page reply; updatePageLabel derives pageCount from it.
     */
    public int totalCount = 0;
    /**
     * Stays 0 until the first reply arrives, so the next button does nothing before then.
     */
    public int pageCount = 0;
    /**
     * Both checkboxes start checked, so a submit with neither touched sends the type All.
     */
    public boolean percentSelected = true;
    public boolean valueSelected = true;
    public ContractPnlOrderList initialData;
    public ContractPnlOrderList lastResult;

    /**
     * Stores the arguments and immediately requests a page; pageIndex starts at 1, so this is the
     * first page.
     */
    public ContractPnlDialog(Context context, ContractPnlOrderList data, ClosedOrdersListener callback) {
        super(context, 2, ResourceIdsE.dialog_style);
        this.initialData = data;
        this.context = context;
        this.listener = callback;
        this.loadOrders();
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_contract_pnl;
    }

    @Override
    public void bindView(View view) {
        titleView = view.findViewById(ResourceIds.tv_title);
        closeButton = view.findViewById(ResourceIds.iv_close);
        inputField = view.findViewById(ResourceIds.et_input);
        percentToggle = view.findViewById(ResourceIds.ll_percent);
        percentIcon = view.findViewById(ResourceIds.iv_percent);
        valueToggle = view.findViewById(ResourceIds.ll_value);
        valueIcon = view.findViewById(ResourceIds.iv_value);
        orderList = view.findViewById(ResourceIds.rv_orders);
        prevButton = view.findViewById(ResourceIds.ll_prev);
        nextButton = view.findViewById(ResourceIds.ll_next);
        submitButton = view.findViewById(ResourceIds.btn_submit);
        pageText = view.findViewById(ResourceIds.tv_page);
        emptyView = view.findViewById(ResourceIds.tv_empty);

        // One span with vertical orientation (1 is RecyclerView.VERTICAL), so the grid acts as a
        // plain vertical list; the divider uses the same vertical orientation.
        orderList.setLayoutManager(new GridLayoutManager(context, 1, 1, false));
        // Starts empty; rows arrive through setData when a page reply succeeds.
        orderAdapter = new ContractPnlAdapter(context, new ArrayList<>(), this::onOrderClick);
        orderList.setAdapter(orderAdapter);
        orderList.addItemDecoration(new DividerItemDecoration(context, 1));

        closeButton.setOnClickListener(v -> onCloseClick(v));
        percentToggle.setOnClickListener(v -> onPercentToggle(v));
        valueToggle.setOnClickListener(v -> onValueToggle(v));
        prevButton.setOnClickListener(v -> onPrevPage(v));
        nextButton.setOnClickListener(v -> onNextPage(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    private void onPercentToggle(View v) {
        // Only flips the flag and its icon; the choice is read when submit is pressed.
        percentSelected = !percentSelected;
        percentIcon.setImageResource(percentSelected ? ResourceIdsA.ic_checked : ResourceIdsA.ic_unchecked);
    }

    private void onValueToggle(View v) {
        valueSelected = !valueSelected;
        valueIcon.setImageResource(valueSelected ? ResourceIdsA.ic_checked : ResourceIdsA.ic_unchecked);
    }

    private void onPrevPage(View v) {
        // Stops at page 1, so a tap on the first page sends no request.
        if (pageIndex > 1) {
            pageIndex--;
            loadOrders();
        }
    }

    public final void onNextPage(View v) {
        // Example: totalCount 13 gives pageCount 3, so next moves from page 1 to 2 to 3 and then
        // stops.
        if (pageCount > pageIndex) {
            pageIndex++;
            loadOrders();
        }
    }

    public final void onSubmitClick(View v) {
        // Blank input shows an error toast and returns before any request is built.
        if (StringUtils.isBlank(inputField.getText().toString())) {
            ToastHelper.showErrorResId(ResourceIds2.input_empty);
            return;
        }
        // At least one type must be checked; with both off, nothing is sent.
        if (!percentSelected && !valueSelected) {
            ToastHelper.showErrorResId(ResourceIds2.select_type);
            return;
        }
        String displayPnlType = "";
        // Both checked maps to All, and one checked maps to its own name. Because of the return
        // above, one branch always matches, so the empty default is never sent.
        if (percentSelected & valueSelected) {
            displayPnlType = "All";
        } else if (percentSelected) {
            displayPnlType = "Percent";
        } else if (valueSelected) {
            displayPnlType = "Value";
        }
        loadClosedOrders(inputField.getText().toString(), displayPnlType);
    }

    public final void updatePageLabel() {
        // six orders per page
        pageCount = (int) Math.ceil(totalCount / 6.0);
        // Both numbers are passed as strings, so the page_format resource needs string
        // placeholders.
        pageText.setText(String.format(context.getString(ResourceIds2.page_format), pageIndex + "", pageCount + ""));
    }

    @Override
    public void onOrderClick(String contractId) {
        // Only the first eight characters of the tapped order's id go into the input, ready for
        // submit.
        inputField.setText(contractId.substring(0, 8));
    }

    public final void loadClosedOrders(String contractId, String displayPnlType) {
        // Sends the typed id and the chosen type. On error the dialog stays open, so the user can
        // retry.
        SocialManager.getInstance().addTradeOrder(contractId, displayPnlType, new RequestCallback<List<ClosedOrderData>>() {
            @Override
            public void onSuccess(List<ClosedOrderData> result) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                ContractPnlDialog.this.dismiss();
                if (ContractPnlDialog.this.listener != null) {
                    ContractPnlDialog.this.listener.onOrdersClosed(result);
                }
            }

            @Override
            public void onError(DravadexException ex) {
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    public final void loadOrders() {
        SocialManager.getInstance().loadClosedPnlOrders(pageIndex, new RequestCallback<ContractPnlOrderList>() {
            @Override
            public void onSuccess(ContractPnlOrderList result) {
                lastResult = result;
                // The adapter gets this page's rows. The empty label shows only when page 1 has no
                // rows, so an empty later page keeps it hidden.
                orderAdapter.setData(result.rows);
                emptyView.setVisibility(result.rows.size() <= 0 && pageIndex == 1 ? View.VISIBLE : View.GONE);
                // The total drives updatePageLabel, which recomputes pageCount and the label.
                totalCount = result.total;
                updatePageLabel();
            }

            @Override
            public void onError(DravadexException ex) {
                // On failure only a snackbar is shown. The rows and label keep the previous page's
                // values, while pageIndex keeps the value the button already set.
                DravadexSnackbar.showError(ex.errorMsg);
            }
        });
    }

    /**
     * Receives the list returned by a successful submit.
     */
    public interface ClosedOrdersListener {
        void onOrdersClosed(List<ClosedOrderData> data);
    }
}
