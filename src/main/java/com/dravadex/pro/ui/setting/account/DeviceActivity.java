/*
 * Shows a paged device list from AccountManager with pull-to-refresh and load-more. onCreate loads
 * page 1, onRefresh resets pageNumber to 1 and onLoadMore advances it, and all three go through
 * loadDevices, which sends pageSize and pageNumber as string parameters. Its callback replaces or
 * extends the devices list given to the adapter, then ends the refresh layout's refresh and
 * load-more states.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.DeviceListEntity;
import com.dravadex.pro.manager.AccountManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.DeviceAdapter;
import app.callback.RequestCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.dravadex.pro.R;
import ui2.DravadexSnackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备管理
 */
public class DeviceActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public DeviceAdapter adapter;

    /**
     * Handed to the adapter in initViews; loadDevices clears and appends to this list in place and
     * then notifies the adapter.
     */
    public List<DeviceListEntity.DeviceEntity> devices = new ArrayList<>();
    /**
     * One-based page to request next; it is moved before a request and rolled back when that
     * request fails.
     */
    public int pageNumber = 1;
    /**
     * Also serves as the full-page threshold: a page with fewer rows than this ends load-more.
     */
    public final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        initViews();
        loadDevices();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.screenRefresh);
        recyclerView = findViewById(R.id.rv_device);
        emptyView = findViewById(R.id.tv_device_empty);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(this));
        adapter = new DeviceAdapter(this, devices);
        recyclerView.setAdapter(adapter);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceActivity.class));
    }

    public final void loadDevices() {
        Map<String, String> param = new HashMap<>();
        param.put("pageSize", String.valueOf(pageSize));
        param.put("pageNumber", String.valueOf(pageNumber));
        AccountManager.getInstance().getDeviceList(param, new RequestCallback<DeviceListEntity>() {
            @Override
            public void onError(DravadexException e) {
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again; page 1 is never decremented below 1.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                // Both states are closed because the failed request may have come from either
                // gesture.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(DeviceListEntity data) {
                // A refresh or a first page replaces the list, while any later page is appended to
                // it.
                if (refreshLayout.isRefreshing() || pageNumber == 1) {
                    devices.clear();
                    refreshLayout.finishRefresh();
                }
                if (data.rows != null) {
                    devices.addAll(data.rows);
                    adapter.notifyDataSetChanged();
                    // For example, page 3 returning 7 rows with pageSize 10 marks the list as
                    // having no more data, while exactly 10 rows leaves load-more enabled.
                    if (data.rows.size() < pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }else {
                    // Null rows also end load-more, and the adapter is not notified here even if
                    // the list was just cleared.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    public final void onRefresh(RefreshLayout refreshLayout) {
        pageNumber = 1;
        // Clears the no-more-data flag left by a short last page, so load-more works again after a
        // refresh.
        refreshLayout.resetNoMoreData();
        loadDevices();
    }

    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The increment happens before the request, and onError rolls it back.
        pageNumber++;
        loadDevices();
    }
}
