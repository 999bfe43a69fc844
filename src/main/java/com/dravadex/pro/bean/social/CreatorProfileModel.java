/*
 * Holds one platform's creator profile settings. Name, self-introduction and extra lengths are
 * ints, while position, order and moderator size caps are doubles. createTime is a double here,
 * unlike the long in CreatorChannelModel.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class CreatorProfileModel {
   public String platform;
   public int maxSelfIntroductionLength;
   public double maxLivePositionSize;
   public double maxOrderSize;
   public double createTime;
   public int maxCreatorNameLength;
   public double maxModeratorSize;
   public int maxExtraLength;
   public int maxFavouriteSize;
}
