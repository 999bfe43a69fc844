/*
 * Public-field holder pairing a symbol and ID with an amplitude string.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

@Keep
public class AlertSpikeInfo {
    public String amplitude;
    public String symbol;
    public long ID;
}
