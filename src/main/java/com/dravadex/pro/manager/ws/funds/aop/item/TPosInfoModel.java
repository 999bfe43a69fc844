/*
 * Plain data holder for a position's size, side, modes, ranking and light values, with no
 * behaviour.
 */
package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

@Keep
public class TPosInfoModel {
    public long   userID;
    public String   symbol;
    public int light;
    public double   ranking;
    public double   size;
    public String   side;
    public String   posSide;
    public String   posMode;
    public long     transactTimeNs;
}
