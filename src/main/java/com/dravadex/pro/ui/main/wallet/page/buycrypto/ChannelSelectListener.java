/*
 * Applies a pick from the channel dialog to the activity's current direction. An index past the
 * end of the list, or a channel with the same name as the one already selected, is ignored.
 * Otherwise the channel is stored, the fields are reset through updateAmountHints and the
 * channel's pay ways are shown.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import com.dravadex.pro.bean.wallet.BuyChannelsConfig;

import java.util.List;

public class ChannelSelectListener implements BuyChannelDialog.OnChannelSelectedListener {
    private final BuyCryptoActivity owner;
    private final List channels;

    public ChannelSelectListener(BuyCryptoActivity owner, List channels) {
        this.owner = owner;
        this.channels = channels;
    }

    @Override
    public void onChannelSelected(int index) {
        if (channels == null || channels.size() <= index) return;
        BuyChannelsConfig.Channel localPicked = owner.buyMode ? owner.buyChannel : owner.sellChannel;
        if (localPicked.getChannelName().equals(((BuyChannelsConfig.Channel) channels.get(index)).getChannelName()))
            return;
        BuyChannelsConfig.Channel selected = (BuyChannelsConfig.Channel) channels.get(index);
        if (owner.buyMode) {
            owner.buyChannel = selected;
        } else {
            owner.sellChannel = selected;
        }
        // If the fields hold text, both are cleared. If both are already blank, the new channel's
        // quota hints appear.
        owner.updateAmountHints(true, false);
        owner.showChannelPayWays(selected);
    }
}
