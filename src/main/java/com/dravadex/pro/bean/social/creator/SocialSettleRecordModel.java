/*
 * Holds a total count and a list of settlement records but has no parsing constructor, so callers
 * fill total and rows themselves.
 */
package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/*
* 结算记录
* */

@Keep
public class SocialSettleRecordModel {
    public int total = 0;
    public List<SettleRecordItem> rows = new ArrayList<>();

    @Keep
    public static class SettleRecordItem {
        public long splitDate;
        public long totalSubscribes;
        public long payingSubscribes;
        /**
         * feeInUsd and profitInUsd are Strings, not numbers.
         */
        public String feeInUsd;
        public String profitInUsd;
        public String settleInterval;
        public String settles;

    }
}
