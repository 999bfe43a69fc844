/*
 * Mutable holder of order inputs: symbol, size, price, bounds, step, price limits and comment. The
 * no-argument form starts with size and price at 10 and empty strings.
 */
package app.trade3;

public class OrderParams {
    public double size = 10;
    public double price = 10;
    public double lowerBound;
    public double upperBound;
    public double step;
    public String symbol = "";
    public String comment = "";
    public double minPrice;
    public double maxPrice;

    public OrderParams() {

    }

    public OrderParams(String symbol, double size, double price) {
        this.symbol = symbol;
        this.size = size;
        this.price = price;
    }
}
