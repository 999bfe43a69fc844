/*
 * Handles picks from the from-currency dialog: a new from currency replaces the to currency if
 * they would match, asks for a fresh price fill and refreshes the pair, while favorite toggles
 * reload the list with the current to currency excluded.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;

public class FromCurrencyListener implements CurrencySelectDialog.CurrencySelectListener {
    private final ConvertLimitFragment owner;

    public FromCurrencyListener(ConvertLimitFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCurrencySelected(ConvertCurrencyListModel.Currency currency) {
        // Picking the current from currency again does nothing.
        if (!currency.currency.equals(owner.fromCurrency.currency)) {
            owner.needsPriceFill = true;
            // On a clash, to moves to the first list entry, or to the second when the first is the
            // pick, so the two sides differ.
            if (owner.toCurrency.currency.equals(currency.currency)) {
                if (owner.currencyList.get(0).currency.equals(currency.currency)) {
                    owner.toCurrency = owner.currencyList.get(1);
                } else {
                    owner.toCurrency = owner.currencyList.get(0);
                }
            }
            owner.fromCurrency = currency;
            owner.refreshPair();

            // An amount typed in from belonged to the old currency, so both fields are cleared
            // with their watchers' recompute held off.
            if (owner.fromEdited) {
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
        owner.setFavorite(currency, isFavorite, owner.toCurrency);
    }
}
