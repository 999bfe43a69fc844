/*
 * Holds two lookup maps from a currency name to a list of currency names, one for crypto and one
 * for fiat. Values are stored and returned as given.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Map;

@Keep
public class BuyCryptoConfig {
    /**
     * Either map can be null until it is set, and a missing key yields null from Map.get.
     */
    private Map<String, ArrayList<String>> cryptoConfig;
    private Map<String, ArrayList<String>> fiatConfig;
    
    public Map<String, ArrayList<String>> getCryptoConfig() {
        return cryptoConfig;
    }

    public Map<String, ArrayList<String>> getFiatConfig() {
        return fiatConfig;
    }

    public void setCryptoConfig(Map<String, ArrayList<String>> cryptoConfig) {
        this.cryptoConfig = cryptoConfig;
    }

    public void setFiatConfig(Map<String, ArrayList<String>> fiatConfig) {
        this.fiatConfig = fiatConfig;
    }
}
