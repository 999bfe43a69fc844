/*
 * Predicate that hands each product, along with the favorites set given at construction, to
 * MarketFavorSubPage.isDuplicateBaseCurrency and returns its answer.
 */
package market;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.market.favor.MarketFavorSubPage;

import java.util.HashSet;
import java.util.function.Predicate;

public final class FavoriteProductFilter implements Predicate<ProductItemModel> {
    public final HashSet favorites;

    public FavoriteProductFilter(HashSet favorites) {
        this.favorites = favorites;
    }

    @Override
    public final boolean test(ProductItemModel productItemModel) {
        return MarketFavorSubPage.isDuplicateBaseCurrency(favorites, productItemModel);
    }
}
