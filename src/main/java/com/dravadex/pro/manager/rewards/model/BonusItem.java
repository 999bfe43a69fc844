/*
 * Plain data holder of public bonus fields, kept by @Keep against code shrinking.
 */
package com.dravadex.pro.manager.rewards.model;

import androidx.annotation.Keep;

@Keep
public class BonusItem {
    public String bonusType;

    public String engineBonusId;

    public String displayName;

    public String tip;

    public boolean isRecall;

    public boolean isVisible;
}
