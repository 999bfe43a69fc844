/*
 * Holds the filters for the spot order and trade history queries in SpotOrderApi. The symbol is
 * required by the constructor, and each setter returns this so calls can be chained. The string
 * filters default to empty and are still sent as empty query values. The times default to 0, which
 * the query methods treat as no bound.
 */
package perpetual.trade;

public class OrderQuery {
    public String symbol;
    public String ordTypes="";          //订单类型 Limit：限价 Market：市价 StopMarket:止损市价 StopLimit:止损限价 MarketIfTouched:止盈市价 LimitIfTouched:止盈限价
    public String ordStatus="";         //订单状态
    public String side="";              //订单方向，Buy：买入 Sell：卖出
    public String orderTag="";
    public String timeInForce="";       //订单有效时间类型
    public String clientTag="";
    /**
     * Sent as the start query value only when above 0; endTime follows the same rule for end.
     */
    public long startTime;
    public long endTime;

    public OrderQuery(String symbol) {
        this.symbol = symbol;
    }

    public OrderQuery setClientTag(String clientTag) {
        this.clientTag = clientTag;
        return this;
    }

    public OrderQuery setStartTime(long starTime) {
        this.startTime = starTime;
        return this;
    }


    public OrderQuery setTimeInForce(String timeInForce) {
        this.timeInForce = timeInForce;
        return this;
    }

    public OrderQuery setSide(String side) {
        this.side = side;
        return this;
    }

    public OrderQuery setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
        return this;
    }


    public OrderQuery setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public OrderQuery setOrdTypes(String ordTypes) {
        this.ordTypes = ordTypes;
        return this;
    }

}
