package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class SubscriptionSuccessModel {

    /**
     * channelId : 123ab13jbasud
     * userId : 12312fbadsb123f12
     * subscribeType : PAYMENT
     * paymentInterval : MONTH
     * totalSubscribers : 50000
     * totalFollowers : 50000
     */

    public String channelId;
    public String userId;
    /**
     * Both are Strings. The sample shows the values "PAYMENT" and "MONTH".
     */
    public String subscribeType;
    public String paymentInterval;
    /**
     * Totals are ints. The sample shows 50000.
     */
    public int totalSubscribers;
    public int totalFollowers;


}
