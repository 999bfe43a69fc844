/*
 * Base for contract order rows, holding symbol and side strings and turning a buy or sell value
 * plus a position mode into an open or close label.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseContractOrderItem implements Serializable {
    public String symbol = "";
    public String side;
    public String posSide;

    public boolean isBuy() {
        return "Buy".equalsIgnoreCase(side);
    }

    //多空用的
    static public String getSideStr(String variety, String posMode, String side) {
        // Only the variety argument decides buy or sell. "Merged" gives just Long or Short.
        // "Multi" opens when side is null, "none" or empty, and otherwise closes the opposite way.
        // Any other mode is compared with "Long": buy with "Long" gives Open Long, buy otherwise
        // gives Close Short, sell with "Long" gives Close Long, and sell otherwise gives Open
        // Short.
        boolean buy = "Buy".equalsIgnoreCase(variety);
        if ("Merged".equalsIgnoreCase(posMode)) {//单向 多空
            return buy ? "Long" : "Short";
        } else {
            //双向
            if ("Multi".equalsIgnoreCase(posMode)) {
                if ((side == null || side.equalsIgnoreCase("none") ? "" : side).isEmpty()) {
                    return buy ? String.format("%s %s", "Open", "Long")
                            : String.format("%s %s", "Open", "Short");
                } else {
                    return buy ? String.format("%s %s", "Close", "Short")
                            : String.format("%s %s", "Close", "Long");
                }
            } else {

                boolean posSideLong = "Long".equalsIgnoreCase(posMode);
                //如果和边开仓，买只能开多仓，卖只能开空仓，反之平仓
                if (buy && posSideLong)
                    return String.format("%s %s", "Open", "Long");
                else if (buy || posSideLong) {
                    return posSideLong ? String.format("%s %s", "Close", "Long")
                            : String.format("%s %s", "Close", "Short");
                } else
                    return String.format("%s %s", "Open", "Short");
            }
        }
    }
}
