package com.dravadex.pro.manager.config.item;

import androidx.annotation.Keep;

import java.util.List;

/**
 * @Description:返佣时效列表信息结构
 */
@Keep
public class TFeeTimeConfigModel {

    /**
     * 列表总个数
     */
    public int total;

    /**
     * 时间列表
     */
    public List<FeeTimeConfigItem> rows;

    /**
     * @Description:返佣时间配置
     */
    @Keep
    public class FeeTimeConfigItem {
        /**
         * 时间列表生效时间
         */
        public long createTime;
        /**
         * 云端是否下发了新的返佣时间点标志位
         */
        public int defaultFlag;
        /**
         * 默认的返佣时间点
         */
        public long closedPnlListTime;
    }
}
