package com.dravadex.pro.manager.config.item;

import androidx.annotation.Keep;

/**
 * 总站点币种费率结构
 */
@Keep
public class DefaultFeeRate {
    /** 现货挂单费率 **/
    public double spotMakerFeeRate;
    /** 现货吃单费率 **/
    public double spotTakerFeeRate;
    /** 合约挂单费率 **/
    public double perpMakerFeeRate;
    /** 合约吃单费率 **/
    public double perpTakerFeeRate;
}
