package com.dravadex.pro.manager.trade.model;

import androidx.annotation.Keep;

/**
 * Answer of POST /spot/orders. The callers only need to know that the order was accepted, so no
 * field of the answer is read.
 */
@Keep
public class SpotOrderResp {
}
