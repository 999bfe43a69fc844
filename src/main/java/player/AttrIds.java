/*
 * Static holder for the video player's styleable array and one attribute index within that array.
 */
package player;


import com.dravadex.pro.R;
/**
 * 属性资源ID类
 * 存储styleable数组及其属性索引
 */
public final class AttrIds {

    public static int[] attrIds = R.styleable.CustomVideoPlayer2;

    public static int attrIndex = R.styleable.CustomVideoPlayer2_hideTimeAndControllerAfterSeconds;

}
