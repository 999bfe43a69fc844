/*
 * Shows a tabbed list of positions and orders for one symbol, set up from intent extras. The two
 * static launch helpers pack the symbol, the main index, the inner tab index and the type index
 * into an intent, and onCreate reads them back with defaults. The activity is registered on the
 * default EventBus from onCreate until onDestroy, and it forwards each UiEvent to the tab view.
 * onResume and onPause switch the tab view's selection state on and off.
 */
package com.dravadex.pro.ui.main.contract.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.ui.main.contract.module.position.PositionOrderTabView;
import com.dravadex.pro.view.base.CommonTopBar;

import resources.LayoutIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import appconfig.ExtraKeys;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContractHistoryActivity extends BaseActivity {

    public PositionOrderTabView tabView;
    public String symbol;
    public int mainIndex;
    public int innerIndex;
    public int selectTypeIndex;
    /**
     * Only launchOnlyHistory writes this extra, so an intent built by launch leaves it false.
     */
    public boolean onlyHistory = false;

    private void initTabs() {
        // toolbar
        CommonTopBar commonTopBar = findViewById(ResourceIdsB.toolbar);
        tabView = findViewById(ResourceIdsB.position_order);
        // The tab set is built first and then given the symbol and indices. When onlyHistory is
        // set, the trade list tab is selected after the stored inner index has been applied.
        tabView.setupTabsByType(2);
        tabView.setSymbol(symbol, mainIndex);
        tabView.setCurrentIndex(innerIndex);
        tabView.setTypeIndex(selectTypeIndex);
        if (onlyHistory) {
            commonTopBar.setTitle(getString(ResourceIds2.order_history));
            tabView.selectTradeListTab();
        }
    }

    /**
     * launch this activity
     */
    public static void launch(Context context, String symbol, int mainIndex, int innerIndex,  int selectTypeIndex) {
        Intent intent = new Intent(context, ContractHistoryActivity.class);
        intent.putExtra(ExtraKeys.symbol, symbol);
        intent.putExtra(ExtraKeys.pageFrom, mainIndex);
        // These literal keys must match the ones read in onCreate, or the value falls back to its
        // default there.
        intent.putExtra("page_inner_index", innerIndex);
        intent.putExtra("select_type_index", selectTypeIndex);
        // CLEAR_TOP means that if an instance already sits in the task, the activities above it
        // are finished and that instance is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launchOnlyHistory(Context context, String symbol, int mainIndex, int innerIndex,  int selectTypeIndex, boolean onlyHistory) {
        Intent intent = new Intent(context, ContractHistoryActivity.class);
        intent.putExtra(ExtraKeys.symbol, symbol);
        intent.putExtra(ExtraKeys.pageFrom, mainIndex);
        intent.putExtra("page_inner_index", innerIndex);
        intent.putExtra("select_type_index", selectTypeIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This extra is the only difference from launch.
        intent.putExtra("only_history", onlyHistory);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_contract_history);

        symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        mainIndex = getIntent().getIntExtra(ExtraKeys.pageFrom, 0);
        innerIndex = getIntent().getIntExtra("page_inner_index", 0);
        // A missing type index defaults to -1, while the other two indices default to 0.
        selectTypeIndex = getIntent().getIntExtra("select_type_index", -1);
        onlyHistory = getIntent().getBooleanExtra("only_history", false);
        initTabs();
        // receive UI events
        EventBus.getDefault().register(this);

    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        tabView.setPositionData(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection is off while paused and back on in onResume, so the tab view only treats
        // itself as selected while the activity is in the foreground.
        tabView.updateSelection(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        tabView.updateSelection(true);

    }
}
