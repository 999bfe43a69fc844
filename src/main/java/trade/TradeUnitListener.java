package trade;

/**
 * Listener that the contract order form accepts for changes of its trade unit. The form keeps no
 * listener and calls nothing on it: a unit change reaches other screens as a RefreshEvent.
 */
public interface TradeUnitListener {
}
