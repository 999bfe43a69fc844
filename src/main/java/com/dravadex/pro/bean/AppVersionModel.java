/*
 * Holds data for an update prompt; forceUpdate is derived from force.
 */
package com.dravadex.pro.bean;

import androidx.annotation.Keep;

/**
 * 更新弹框数据模型
 */
@Keep
public class AppVersionModel
{
    public int force;
    public String desc;
    public String title;
    public String contentType;
    public String link;
    public long createTime = 0;
    public String version = "";
    // 计算得到
    public boolean forceUpdate = false;

    /**
     * Call this after the fields are filled, otherwise forceUpdate stays false. Force 1 gives
     * true; 0 or -1 gives false.
     */
    public void calculate()
    {
        forceUpdate = force > 0;
    }
}
