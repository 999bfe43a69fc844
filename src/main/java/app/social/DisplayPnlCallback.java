/*
 * Completes a displayPnl change made from ClosedOrdersSection. On success it writes the new "Y" or
 * "N" value into the section's user, swaps the toggle icon and shows a shown or hidden message. On
 * failure it only shows the server's error text, leaving the user and the icon unchanged.
 */
package app.social;

import com.dravadex.pro.bean.social.creator.ChannelModel;
import com.dravadex.pro.network.exception.DravadexException;

import resources.Drawables;
import resources.Strings;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class DisplayPnlCallback implements RequestCallback<ChannelModel> {
    private final ClosedOrdersSection section;
    private final String value;

    public DisplayPnlCallback(ClosedOrdersSection section, String value) {
        this.section = section;
        this.value = value;
    }

    @Override
    public void onError(DravadexException e) {
        ToastHelper.showError(e.errorMsg);
    }

    @Override
    public void onSuccess(ChannelModel channelModel) {
        section.user.setDisplayPnl(value);
        section.pnlToggle.setImageResource("Y".equals(value) ? Drawables.pnlOn : Drawables.pnlOff);
        DravadexSnackbar.showInfoResId("Y".equals(value) ? Strings.pnlShown : Strings.pnlHidden);
    }
}
