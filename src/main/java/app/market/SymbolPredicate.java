/*
 * Predicate that passes exactly the symbols the given MarketCategoryManager reports as contained,
 * for filtering symbol lists or streams.
 */
package app.market;

import java.util.function.Predicate;

public final class SymbolPredicate implements Predicate<String> {
    public final MarketCategoryManager categoryManager;

    public SymbolPredicate(MarketCategoryManager categoryManager) {
        this.categoryManager = categoryManager;
    }

    @Override
    public boolean test(String symbol) {
        return categoryManager.containsSymbol(symbol);
    }

}
