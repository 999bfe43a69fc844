/*
 * Hosts the spot order tab view and passes it launch options, UI events from the default EventBus
 * and visibility changes. The two static starters put either a tab index or a source page into the
 * intent. onCreate reads the index and sets up the tab view before it subscribes, so events never
 * reach a null view. The subscription is dropped in onDestroy.
 */
package com.dravadex.pro.ui.main.spot.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.ui.main.spot.order.SpotOrderTabView;
import com.dravadex.pro.view.base.CommonTopBar;

import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;

import appconfig.ExtraKeys;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SpotHistoryActivity extends BaseActivity {

    public SpotOrderTabView orderTabView;
    public String source;
    public int index = 0;

    /**
     * Opens the screen at the given tab; FLAG_ACTIVITY_CLEAR_TOP closes activities above an
     * existing instance of this screen in the task instead of stacking a new one on top.
     */
    public static void startWithIndex(Context context, int tabIndex) {
        Intent intent = new Intent(context, SpotHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", tabIndex);
        context.startActivity(intent);
    }

    /**
     * Sends no index extra, so the screen opens at tab 0.
     */
    public static void startWithSource(Context context, String pageFrom) {
        Intent intent = new Intent(context, SpotHistoryActivity.class);
        intent.putExtra(ExtraKeys.pageFrom, pageFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activitySpotHistory);
        Intent intent = getIntent();
        if (intent != null) {
            index = intent.getIntExtra("index", 0);
        }
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        orderTabView.onEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        orderTabView.updateVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        orderTabView.updateVisible(true);
    }

    private void initViews() {
        CommonTopBar topBar = findViewById(ResourceIds.topBar);
        source = getIntent().getStringExtra(ExtraKeys.pageFrom);
        orderTabView = findViewById(ResourceIds.orderTabView);
        // Only the exact source string from_wallet selects the 3 init variant and its own title;
        // any other source, including none, keeps the default top bar title and uses 2.
        if ("from_wallet".equals(source)) {
            orderTabView.init(3);
            topBar.setTitle(StringRes.fromWalletTitle);
        } else {
            orderTabView.init(2);
        }
        orderTabView.updateVisible(true);
        orderTabView.setIndex(index);
    }
}
