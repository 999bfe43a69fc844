/*
 * Callback that receives a single product item model.
 */
package app.callback;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

public interface ProductItemCallback {

    void onProduct(ProductItemModel productItemModel);
}
