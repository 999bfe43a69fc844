package app.order;

/**
 * Model for the order.
 */
public class OrderParams {
    // Order id
    public static int nextId = 1;
    public static int lastId;
    /**
     * Copied from lastId when the object is built. Later changes to lastId do not affect it, and
     * nextId is not read here.
     */
    public int orderId = OrderParams.lastId;

    // Base properties
    public String symbol;
    public String orderType;
    public double amount;
    public double price;
    public double limitPrice;
    public double stopPrice;
    public double triggerPrice;
    public boolean reduceOnly;

    // Tpsl
    public TakeProfitStopLoss takeProfitStopLoss;

    // Client id
    public String clientId;
}
