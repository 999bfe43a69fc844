/*
 * Closes the product selector and acts on the chosen product: a non-spot product is opened through
 * UrlRouter, a spot product with a different symbol becomes the fragment's symbol, and anything
 * else only closes the selector.
 */
package bravibex;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.MainTabActivity;

import app.callback.ProductItemCallback;
import app.navigation.UrlRouter;

/**
 * Receives the product picked in the selector opened from BraviBexFragment.
 */
public class ProductSelectCallback implements ProductItemCallback {

    public final BraviBexFragment fragment;

    public ProductSelectCallback(BraviBexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProduct(ProductItemModel product) {
        ((MainTabActivity)this.fragment.getActivity()).closeTabFragment();
        if (product != null && !product.isSpot) {
            UrlRouter.openMainTabSymbol(this.fragment.getContext(), product.symbol, false);
        } else if (product != null && !BraviBexFragment.getSymbol(fragment).equalsIgnoreCase(product.symbol)) {
            BraviBexFragment.applySymbol(fragment, product.symbol);
        }
    }

}
