package tpsl;

/**
 * Listener that the partial TP/SL item accepts for its estimated PnL. The item keeps no listener
 * and calls nothing on it.
 */
public interface PartPnlCallback {
}
