package app.trade2;

import com.dravadex.pro.common.constant.trade.OrderTradeType;

/**
 * Plain order input; timeInForce defaults to GoodTillCancel and isBuy to false.
 */
public class OrderParams {
    public String symbol;
    public OrderTradeType tradeType;
    public double triggerPrice;
    public double price;
    public double size;
    public boolean triggerAboveMarket;
    public boolean sizeInQuote;
    public boolean conditional;
    public String timeInForce = "GoodTillCancel";
    public boolean isBuy = false;
}
