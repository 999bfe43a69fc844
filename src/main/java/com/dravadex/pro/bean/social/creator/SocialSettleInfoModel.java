/*
 * Public settlement summary fields with no logic; all but lastSettleAmount start at 0 or "", and
 * lastSettleAmount starts null.
 */
package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

/*
* 社区的收益大厅
* */

@Keep
public class SocialSettleInfoModel {
    public String lastSettleAmount;
    public long nextSettleDate = 0;
    public long totalSubscriber = 0;
    public String currency = "";
    public String lockedBalance = "";
    public String settleInterval = ""; //结算周期


}
