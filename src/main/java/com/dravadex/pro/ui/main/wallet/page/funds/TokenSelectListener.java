/*
 * Applies a state picker choice to FundsPages. Picking the current state label does nothing; any
 * other label becomes stateFilter and the button text, and history reloads from page 1 behind the
 * loading dialog.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import com.dravadex.pro.view.base.ItemPickerSheet;

public class TokenSelectListener implements ItemPickerSheet.OnPositionSelectListener {
    public final FundsPages fundsPages;

    public TokenSelectListener(FundsPages fundsPages) {
        this.fundsPages = fundsPages;
    }

    @Override
    public void onPositionSelected(int position) {
        if (fundsPages.stateFilter.equals(fundsPages.popupItems.get(position).text)) {
            return;
        }
        fundsPages.stateFilter = fundsPages.popupItems.get(position).text;
        fundsPages.stateText.setText(fundsPages.stateFilter);
        fundsPages.page = 1;
        fundsPages.showLoading();
        fundsPages.loadHistory(false);
    }
}
