/*
 * Shows the user's passkeys and lets them rename one or open the create flow. Rows are fetched
 * from PasskeyService on every resume and on pull-to-refresh, then handed to PasskeyAdapter. The
 * activity switches between the list and an empty-state view and broadcasts on EventBus whether
 * any passkey exists. Row taps come back through the adapter's listener interface: options open a
 * confirm dialog whose confirmation launches PasskeyCreateActivity for that item, and rename opens
 * a text dialog whose result is sent to the server before the row updates. The item a dialog acts
 * on is kept in a field between the tap and the dialog's callback.
 */
package com.dravadex.pro.ui.setting.passkey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.passkey.model.PasskeyListEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import passkey.PasskeyService;
import app.callback.RequestCallback;
import ui.dialog.EditTextDialog;
import ui.dialog.TextInfoDialog;
import bean.SwitchBean;
import res.LayoutIds;
import app.resources.ResourceIds;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PasskeyList extends BaseActivity implements PasskeyAdapter.PasskeyActionListener, TextInfoDialog.ConfirmListener, EditTextDialog.TextConfirmListener {
    public RecyclerView recyclerView;
    public Button createButton;
    public LinearLayout emptyView;
    public Button emptyCreateButton;
    public SmartRefreshLayout refreshLayout;

    /**
     * Starts empty; the adapter is built over it and later receives each loaded list through
     * setItems.
     */
    public List<PasskeyListEntity.PasskeyItem> items = new ArrayList<>();
    public PasskeyAdapter adapter;

    /**
     * Item whose options dialog is open; read by onConfirm.
     */
    public PasskeyListEntity.PasskeyItem pendingItem = null;
    /**
     * Item being renamed; set by showRename and read by onTextConfirmed.
     */
    public PasskeyListEntity.PasskeyItem selectedItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_passkey_list);
        recyclerView = findViewById(ResourceIds.passkey_recycler);
        createButton = findViewById(ResourceIds.btn_add_passkey);
        refreshLayout = findViewById(ResourceIds.refresh_layout);
        createButton.setOnClickListener(this::onAddClick);
        // A one-column vertical grid, which lays the rows out as a plain list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        emptyView = findViewById(ResourceIds.empty_layout);
        emptyCreateButton = findViewById(ResourceIds.btn_create_passkey);
        emptyCreateButton.setOnClickListener(this::onEmptyCreateClick);

        adapter = new PasskeyAdapter(this, items, this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshView) {
                loadPasskeys(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, for example on returning from the
        // create flow, so new passkeys appear without a manual refresh.
        loadPasskeys(false);
    }

    public final void loadPasskeys(boolean isRefresh) {
        // Pull-to-refresh shows its own indicator, so the loading dialog is used only for
        // non-refresh loads.
        if(!isRefresh)
        showLoadingDialog();
        PasskeyService.getInstance().listKeys(new RequestCallback<PasskeyListEntity>() {
            @Override
            public void onSuccess(PasskeyListEntity passkeyList) {
                // Ends the pull-to-refresh state as successful; this runs on every load, including
                // loads not started by a pull.
                refreshLayout.finishRefresh(true);
                // When there are rows, the list and its add button are shown. When there are none,
                // they are hidden, along with the refresh layout, and the empty view with its own
                // create button is shown.
                if (passkeyList.getRows().size() > 0) {
                    if (adapter != null)
                        adapter.setItems(passkeyList.getRows());
                    recyclerView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    createButton.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    createButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Tells other screens whether the user now has at least one passkey; posted for
                // both empty and non-empty results.
                EventBus.getDefault().post(new SwitchBean(passkeyList.getRows().size() > 0));
                dismissLoadingDialog();
            }

            @Override
            public void onError(DravadexException error) {
                // On failure the current rows and visibility stay as they were; only the error is
                // shown and the refresh ends as failed.
                ToastHelper.showError(error.errorMsg);
                refreshLayout.finishRefresh(false);
                dismissLoadingDialog();
            }
        });
    }

    private void onAddClick(View v) {
        // The two create entry points differ only in the first launch flag: true from the list's
        // add button, false from the empty state.
        PasskeyCreateActivity.launch(this, true, false, 0);
    }

    private void onEmptyCreateClick(View v) {
        PasskeyCreateActivity.launch(this, false, false, 0);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, PasskeyList.class));
    }

    @Override
    public void showOptions(PasskeyListEntity.PasskeyItem item) {
        // Remembered for onConfirm, because the dialog reports only that it was confirmed, not
        // which row it was for.
        pendingItem = item;
        new TextInfoDialog(this, this).show();
    }

    @Override
    public void showRename(PasskeyListEntity.PasskeyItem item) {
        selectedItem = item;
        // The dialog is prefilled with the current name, and this activity receives the entered
        // text in onTextConfirmed.
        new EditTextDialog(this, this, selectedItem.getDisplayName()).show();
    }

    @Override
    public void onTextConfirmed(String newName) {
        showLoadingDialog();
        PasskeyService.getInstance().updateDisplayName(selectedItem.getId(), newName, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The name changes in memory only after the server accepts it. All rows are then
                // rebound instead of the list being reloaded.
                selectedItem.setDisplayName(newName);
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }

            @Override
            public void onError(DravadexException error) {
                // On failure the old name stays on screen.
                ToastHelper.showError(error.errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onConfirm() {
        // Opens the create flow with both flags true and the chosen passkey's id, unlike the add
        // buttons, which pass false and 0.
        PasskeyCreateActivity.launch(this, true, true, pendingItem.getId());
    }
}
