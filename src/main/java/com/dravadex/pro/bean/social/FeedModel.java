/*
 * Holds a feed post body as public fields: text, tags, mentioned user ids, share link, feed id,
 * and images and videos as string lists.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FeedModel {
    /**
     * {"text":"6666","shareLink":"/share/feed/29828342"}
     */

    public String text;         // 文字描述
    public List<String> tags;         //创作者标签列表
    public List<String> atUsers;      //@标注用户id列表
    public String shareLink;      // 地址。
    /**
     * A long here, while FeedData in FeedAllData keeps feedId as a String.
     */
    public long feedId;
    public List<String> images;         //图片信息
    public List<String> videos;


}
