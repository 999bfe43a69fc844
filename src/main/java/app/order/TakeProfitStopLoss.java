package app.order;

import com.dravadex.pro.common.constant.trade.OrderPriceType;

import order2.OrderPriceTypes;

/**
 * Object to carry the tpsl information.
 */
public class TakeProfitStopLoss {
    public PriceLeg takeProfit = new PriceLeg();
    public PriceLeg stopLoss = new PriceLeg();
    public boolean isLong = true;

    /**
     * Replaces both legs with fresh defaults but leaves isLong as it was.
     */
    public void reset() {
        takeProfit = new PriceLeg();
        stopLoss = new PriceLeg();
    }

    public static class PriceLeg {
        public double triggerPrice;
        public OrderPriceType priceType;
        public double limitPrice;
        public double amount;
        public double quantity;
        public double slippage = 0;
        public int decimals = 0;

        public String priceTypeName() {
            return OrderPriceTypes.toPriceTypeName(priceType);
        }
    }
}
