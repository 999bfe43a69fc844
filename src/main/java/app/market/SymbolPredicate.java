package app.market;

import java.util.function.Predicate;

/**
 * Symbol filter that defers to MarketCategoryManager.containsSymbol with the held manager.
 */
public final class SymbolPredicate implements Predicate<String> {
    public final MarketCategoryManager predicate;

    public SymbolPredicate(MarketCategoryManager predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(String symbol) {
        return predicate.containsSymbol(symbol);
    }

}
