package app.trade2;

import com.dravadex.pro.common.constant.trade.OrderTradeType;

/**
 * Plain order input; timeInForce defaults to GoodTillCancel and postOnly to false.
 */
public class OrderParams {
    public String symbol;
    public OrderTradeType tradeType;
    public double triggerPrice;
    public double quantity;
    public double price;
    public boolean closePosition;
    public boolean reduceOnly;
    public boolean hidden;
    public String timeInForce = "GoodTillCancel";
    public boolean postOnly = false;
}
