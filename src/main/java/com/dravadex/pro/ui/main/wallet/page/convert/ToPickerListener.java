/*
 * Applies a currency chosen in the to picker to the fragment, then clears or re-quotes, and
 * forwards favourite toggles.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;

public class ToPickerListener implements CurrencySelectDialog.CurrencySelectListener {

    private final ConvertMarketFragment fragment;

    public ToPickerListener(ConvertMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCurrencySelected(ConvertCurrencyListModel.Currency item) {
        // Reselecting the current to currency changes nothing.
        if (item.currency.equals(fragment.toCurrency.currency)) {
            return;
        }
        // The gate is closed before updating labels, so nothing set below starts a quote by
        // itself.
        fragment.textTriggersQuote = false;
        fragment.toCurrency = item;
        fragment.refreshLabels();
        // A typed to amount no longer matches the new currency, so both inputs are cleared; a
        // typed from amount is re-quoted into the new currency.
        if (!fragment.fromEdited) {
            fragment.textTriggersQuote = true;
            fragment.fromInput.setText("");
            fragment.toInput.setText("");
        } else {
            fragment.textTriggersQuote = false;
            if (fragment.quoteTimer != null) {
                fragment.quoteTimer.cancel();
            }
            fragment.requestQuote(true, fragment.fromInput.getText().toString());
        }
    }

    @Override
    public void onFavoriteChanged(String currency, boolean isFavorite) {
        // Passing fromCurrency makes the refreshed to picker keep leaving it out.
        fragment.setFavorite(currency, isFavorite, fragment.fromCurrency);
    }
}
