/*
 * Holds descriptive data for one currency; calculate turns the supply strings into numbers, with 0
 * given as the default for each.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import java.io.Serializable;

import app.util.NumberFormatUtils;

@Keep
public class SpotInfoModel implements Serializable {
    public String fullName;
    public String currency;
    public double circulatingSupplyValue;//流通量
    public double maxSupplyValue;//	总量
    public int cmcRank;
    public int ordNum;
    public String releaseDate = "";//	发行日期
    public String dateStr;
    public String desc;//	简介
    public String maxSupply;//	总量
    public String circulatingSupply;//	流通量
    public String webSite;//	官网
    public String whitePaper;//	白皮书
    /**
     * Must run before circulatingSupplyValue or maxSupplyValue are read, since nothing else here
     * sets them.
     */
    public void calculate(){
        maxSupplyValue = NumberFormatUtils.parseDoubleOrDefault(maxSupply,0);
        circulatingSupplyValue =  NumberFormatUtils.parseDoubleOrDefault(circulatingSupply,0);
    }
}
