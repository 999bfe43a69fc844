package app.orderbook2;

/**
 * Objects to carry the current configuration for the order book.
 */
public class OrderBookSettings {
    public String symbol;
    public boolean active;
    public double tickSize;
    public int precision;
    public int volumeDecimals;
    /**
     * When true, updates carry a size change in increaseSize instead of an absolute size.
     */
    public boolean mergeSizes;
}
