/*
 * Lists account activity records in pages of 10, either the security or the login kind, with
 * pull-to-refresh and load-more. The type comes from the launch intent and can be switched with a
 * radio group. Switching type or refreshing resets page to 1 and replaces the list, while
 * load-more increments page and appends. fetchActivities reads page and activityType when it is
 * called, so callers set them first; the anonymous listeners and callbacks reach the fields
 * through the static accessors below.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ActivitiesEntity.ActivitiesRow;
import com.dravadex.pro.manager.AccountManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import resources.LayoutIds;
import resources.ViewIds;

import app.adapter.ActivitiesAdapter;
import app.callback.RequestCallback;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesActivity extends BaseActivity {

    public static String SECURITY_TYPE = "SECURITY";
    public static String LOGIN_TYPE = "LOGIN";
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public View emptyView;
    public RadioGroup typeGroup;
    public RadioButton securityRadio, loginRadio;
    public List<ActivitiesRow> rows = new ArrayList<>();
    /**
     * One-based number of the last page requested.
     */
    public int page = 1;
    /**
     * Replaced by the intent extra in onCreate.
     */
    public String activityType = SECURITY_TYPE;
    public ActivitiesAdapter adapter;

    public static void launch(Context context, String type) {
        Intent intent = new Intent(context, ActivitiesActivity.class);
        // This key must match the one onCreate reads.
        intent.putExtra("activityType", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_activities);
        activityType = getIntent().getStringExtra("activityType");
        initViews();
        showLoadingDialog();
        fetchActivities(false);
    }

    private void initViews() {
        securityRadio = findViewById(ViewIds.security_act_radio);
        loginRadio = findViewById(ViewIds.login_act_radio);
        // The buttons are checked before the group listener is attached below, so this initial
        // state does not trigger a second request on top of the one onCreate sends.
        if (activityType.equals(SECURITY_TYPE)) {
            securityRadio.setChecked(true);
            loginRadio.setChecked(false);
        } else {
            securityRadio.setChecked(false);
            loginRadio.setChecked(true);
        }
        recyclerView = findViewById(ViewIds.recycler);
        refreshLayout = findViewById(ViewIds.smart_refresh);
        typeGroup = findViewById(ViewIds.rg_activity_type);
        emptyView = findViewById(ViewIds.common_empty_layout);
        // A single vertical span, so the grid behaves as a plain one-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(ActivitiesActivity.this, 1, GridLayoutManager.VERTICAL, false));
        adapter = new ActivitiesAdapter(ActivitiesActivity.this, rows);
        recyclerView.setAdapter(adapter);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other checked id selects the login type.
                if (checkedId == ViewIds.security_act_radio) {
                    setActivityType(ActivitiesActivity.this, getSecurityType());
                } else {
                    setActivityType(ActivitiesActivity.this, getLoginType());
                }
                setPage(ActivitiesActivity.this, 1);
                showLoadingDialog();
                requestData(ActivitiesActivity.this, false);
            }
        });
        // pull to refresh: reload from the first page
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                setPage(ActivitiesActivity.this, 1);
                // Clears a no-more-data state left by an earlier load-more, so load-more is
                // allowed again after refreshing.
                getRefreshLayout(ActivitiesActivity.this).resetNoMoreData();
                requestData(ActivitiesActivity.this, false);
            }
        });
        // load more: request the next page
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                setPage(ActivitiesActivity.this, getPage(ActivitiesActivity.this) + 1);
                requestData(ActivitiesActivity.this, true);
            }
        });
    }

    /**
     * Static entry point the listeners use; same as calling fetchActivities on the instance.
     */
    public static void requestData(ActivitiesActivity activity, boolean isLoadMore) {
        activity.fetchActivities(isLoadMore);
    }

    public final void fetchActivities(boolean more) {
        // Captured so the error handler can tell whether page moved on, for example through a
        // refresh, while this request was pending.
        final int requestedPage = page;
        AccountManager.getInstance().getAccountActivities(page, 10, activityType, new RequestCallback<List<ActivitiesRow>>() {
            @Override
            public void onSuccess(List<ActivitiesRow> result) {
                dismissLoadingDialog();
                finishRefresh(more, getRefreshLayout(ActivitiesActivity.this));
                if (more) {
                    // Load-more appends to the current list; any other load replaces it with the
                    // returned list.
                    getRows(ActivitiesActivity.this).addAll(result);
                } else {
                    setRows(ActivitiesActivity.this, result);
                }
                // When the list ends up empty the adapter is not updated; the list view is hidden
                // and the empty view shown instead.
                if (getRows(ActivitiesActivity.this).size() > 0) {
                    getAdapter(ActivitiesActivity.this).setRows(getRows(ActivitiesActivity.this));
                    getRecyclerView(ActivitiesActivity.this).setVisibility(View.VISIBLE);
                    getEmptyView(ActivitiesActivity.this).setVisibility(View.GONE);
                } else {
                    getRecyclerView(ActivitiesActivity.this).setVisibility(View.GONE);
                    getEmptyView(ActivitiesActivity.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(DravadexException error) {
                dismissLoadingDialog();
                finishRefresh(more, getRefreshLayout(ActivitiesActivity.this));
                // Example: load-more sets page to 3 and the request fails, so page returns to 2
                // and the next load-more asks for 3 again. If a refresh already reset page to 1,
                // the values differ and nothing is rolled back.
                if (more && getPage(ActivitiesActivity.this) == requestedPage) {
                    setPage(ActivitiesActivity.this, requestedPage - 1);
                }
            }
        });
    }

    public static String getSecurityType() {
        return SECURITY_TYPE;
    }

    public static String getLoginType() {
        return LOGIN_TYPE;
    }

    public static void setPage(ActivitiesActivity activity, int value) {
        activity.page = value;
    }

    public static void setActivityType(ActivitiesActivity activity, String value) {
        activity.activityType = value;
    }

    /**
     * Stores the given list itself, without copying, so later appends go into that same list.
     */
    public static void setRows(ActivitiesActivity activity, List value) {
        activity.rows = value;
    }

    public static RecyclerView getRecyclerView(ActivitiesActivity activity) {
        return activity.recyclerView;
    }

    public static SmartRefreshLayout getRefreshLayout(ActivitiesActivity activity) {
        return activity.refreshLayout;
    }

    public static int getPage(ActivitiesActivity activity) {
        return activity.page;
    }

    public static View getEmptyView(ActivitiesActivity activity) {
        return activity.emptyView;
    }

    public static List getRows(ActivitiesActivity activity) {
        return activity.rows;
    }

    public static ActivitiesAdapter getAdapter(ActivitiesActivity activity) {
        return activity.adapter;
    }
}
