/*
 * Pairs a trading symbol with a position id, both kept as strings.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class LivePositionsModel {

    /**
     * symbol : ETHUSDT
     * positionID : 2008181487072397312
     */

    public String symbol;
    public String positionID;

}
