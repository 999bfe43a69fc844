/*
 * Applies a currency chosen in the from picker to the fragment, keeps the pair distinct, then
 * clears or re-quotes, and forwards favourite toggles.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;

public class FromPickerListener implements CurrencySelectDialog.CurrencySelectListener {

    private final ConvertMarketFragment fragment;

    public FromPickerListener(ConvertMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCurrencySelected(ConvertCurrencyListModel.Currency item) {
        // Ignores a reselection of the current from currency. If the choice equals the to
        // currency, to moves to the first list entry, or to the second when the first is the
        // choice.
        if (item.currency.equals(fragment.fromCurrency.currency) || fragment.currencyList.size() <= 1) {
            return;
        }
        if (fragment.toCurrency.currency.equals(item.currency)) {
            if (fragment.currencyList.get(0).currency.equals(item.currency)) {
                fragment.toCurrency = fragment.currencyList.get(1);
            } else {
                fragment.toCurrency = fragment.currencyList.get(0);
            }
        }
        // The gate is closed so the label and text updates start no quote.
        fragment.textTriggersQuote = false;
        fragment.fromCurrency = item;
        fragment.refreshLabels();
        // A typed from amount no longer matches the new currency, so both inputs are cleared; a
        // typed to amount is still valid and is re-quoted at once.
        if (fragment.fromEdited) {
            fragment.fromInput.setText("");
            fragment.toInput.setText("");
            fragment.textTriggersQuote = true;
        } else {
            fragment.textTriggersQuote = false;
            if (fragment.quoteTimer != null) {
                fragment.quoteTimer.cancel();
            }
            fragment.requestQuote(false, fragment.toInput.getText().toString());
        }
    }

    @Override
    public void onFavoriteChanged(String currency, boolean isFavorite) {
        // Passing toCurrency makes the refreshed to picker leave it out.
        fragment.setFavorite(currency, isFavorite, fragment.toCurrency);
    }
}
