/*
 * Shows a bottom dialog that lists buy channels in one vertical column, built from the channels,
 * coin symbol, network name and filter flag held in its fields. bindView reads these fields once
 * to build the adapter. setChannels and updateSelection store new values and pass them to the
 * adapter only once it exists, so values set before bindView are used when the adapter is built.
 * Tapping an item reports its position to the listener and closes the dialog.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;
import resources.ResourceLayouts;
import app.wallet.buy.BuyChannelAdapter;

import styles.StyleRes;

import com.dravadex.pro.bean.wallet.BuyChannelsConfig;

import dialog.BaseDialog;

import adapter.BaseRecyclerAdapter;

import java.util.List;

public class BuyChannelDialog extends BaseDialog {

    public List<BuyChannelsConfig.Channel> channels;
    public OnChannelSelectedListener listener;
    public BuyChannelAdapter adapter;

    public TextView titleView;
    public TextView subtitleView;
    public RecyclerView channelList;

    public String coinSymbol;
    public String networkName;
    /**
     * Defaults to true. networkName stays null unless updateSelection runs first.
     */
    public Boolean filterEnabled = true;
    public Context context;

    public interface OnChannelSelectedListener {
        void onChannelSelected(int position);
    }

    public BuyChannelDialog(Context context, List<BuyChannelsConfig.Channel> channels, String coinSymbol, OnChannelSelectedListener listener) {
        super(context, 2, StyleRes.bottomDialogStyle);
        this.context = context;
        this.channels = channels;
        this.listener = listener;
        this.coinSymbol = coinSymbol;
    }

    @Override
    public int getLayoutId() {
        return ResourceLayouts.dialogBuyChannel;
    }

    @Override
    public void bindView(View view) {
        findViewById(ResourceIds.closeButton).setOnClickListener(v -> onCloseClicked(v));
        titleView = findViewById(ResourceIds.titleText);
        subtitleView = findViewById(ResourceIds.subtitleText);
        channelList = findViewById(ResourceIds.channelRecycler);

        // A grid with a span count of 1 gives a single full-width column.
        channelList.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false));
        adapter = new BuyChannelAdapter(context, channels,coinSymbol,filterEnabled,networkName);
        channelList.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With no listener a tap does nothing, and the dialog stays open because dismiss
                // is inside this check.
                if (listener != null) {
                    listener.onChannelSelected(position);
                    dismiss();
                }
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void setChannels(List<BuyChannelsConfig.Channel> channels) {
        this.channels = channels;
        if (adapter != null) {
            adapter.setData(channels);
        }
    }

    /**
     * Stores all three values even before bindView, so a later bindView builds the adapter with
     * them.
     */
    public void updateSelection(String coinSymbol, String networkName,Boolean filterEnabled) {
        this.coinSymbol = coinSymbol;
        this.networkName = networkName;
        this.filterEnabled = filterEnabled;
        if (adapter != null) {
            adapter.updateAmount(coinSymbol, networkName,filterEnabled);
        }
    }
}
