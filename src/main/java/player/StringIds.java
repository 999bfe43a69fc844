/*
 * Static aliases for two string resource IDs used by the player package.
 */
package player;


import com.dravadex.pro.R;
/**
 * 字符串资源ID类
 * 存储字符串资源的ID，以字符串名称作为属性名
 */
public final class StringIds {

    public static int playPause = R.string.play_pause;

    public static int mobileNetAlert = R.string.mobileNetAlert;
}
