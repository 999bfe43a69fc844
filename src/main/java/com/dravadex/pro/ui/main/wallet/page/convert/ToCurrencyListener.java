/*
 * Handles picks from the to-currency dialog: a new to currency refreshes the pair with a fresh
 * price fill, and favorite toggles reload the list with the from currency kept out.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;

public class ToCurrencyListener implements CurrencySelectDialog.CurrencySelectListener {
    private final ConvertLimitFragment owner;

    public ToCurrencyListener(ConvertLimitFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCurrencySelected(ConvertCurrencyListModel.Currency currency) {
        // No clash check is needed here, as onToCoinClick already drops the from currency from
        // this dialog's list.
        if (!currency.currency.equals(owner.toCurrency.currency)) {
            owner.toCurrency = currency;
            owner.needsPriceFill = true;
            owner.refreshPair();

            // A typed to amount belonged to the old currency, so both fields are cleared.
            if (!owner.fromEdited) {
                owner.fromEditable = false;
                owner.toEditable = false;
                owner.fromInput.setText("");
                owner.toInput.setText("");
                owner.fromEditable = true;
                owner.toEditable = true;
                return;
            }

            if (owner.countDownTimer != null) {
                owner.countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onFavoriteChanged(String currency, boolean isFavorite) {
        owner.setFavorite(currency, isFavorite, owner.fromCurrency);
    }
}
