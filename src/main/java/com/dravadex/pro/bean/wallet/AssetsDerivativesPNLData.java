/*
 * Wraps a page of derivative profit-and-loss data as a total plus rows left untyped as Object,
 * exposed through getValue.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AssetsDerivativesPNLData {

    private double total;

    private List<Object> rows;

    public double getTotal() {
        return total;
    }

    public List<Object> getValue() {
        return rows;
    }

}
