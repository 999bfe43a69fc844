/*
 * Pairs a currency with its unrealized PnL amount.
 */
package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

/**
 * Derivatives/contract unrealized PNL model
 *
 */
@Keep
public class UnrealisedPNLModel {

    public String   currency = "";  //currency type
    public double   pnl = 0.0;      //unrealised PNL

    /**
     * Returns a new model for the given currency with zero PnL, a fresh instance on each call.
     */
    public static UnrealisedPNLModel createEmpty(String currency) {
        UnrealisedPNLModel emptyModel = new UnrealisedPNLModel();
        emptyModel.currency = currency;
        emptyModel.pnl = 0.0;
        return emptyModel;
    }
}
