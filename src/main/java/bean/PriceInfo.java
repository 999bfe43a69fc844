/*
 * Bundles a double price with a symbol string and a label string, all public and mutable.
 */
package bean;

public class PriceInfo {
    public double price;
    public String symbol;
    public String label;

    public PriceInfo(double price, String symbol, String label) {
        this.price = price;
        this.symbol = symbol;
        this.label = label;
    }
}
