/*
 * Holds a counted list of position-mode entries, each naming a platform, a mode and a creation
 * time as strings.
 */
package com.dravadex.pro.manager.config.item;

import androidx.annotation.Keep;

import java.util.List;

/**
 * @Description:保证金模式列表
 */
@Keep
public class TPosModeConfigModel {

    /**
     * 列表总个数
     */
    public int total;

    /**
     * 持仓模式时间列表
     */
    public List<PosModeConfigItem> rows;

    /**
     * A non-static inner class, so each instance needs an enclosing TPosModeConfigModel.
     */
    @Keep
    public class PosModeConfigItem {
        public String platform;
        /**
         * 持仓模式
         */
        public String mode;
        public String createTime;
    }
}
