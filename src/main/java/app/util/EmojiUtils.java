/*
 * A lazily created singleton that supplies an ordered list of reaction keys and maps a key to its
 * emoji string. The lookup map is rebuilt on every getReactionEmoji call, and a key without an
 * entry returns null.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiUtils {


    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    public volatile static EmojiUtils instance;

    public static EmojiUtils getInstance() {
        if (instance == null) {
            synchronized (EmojiUtils.class) {
                if (instance == null) {
                    instance = new EmojiUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Returns a new mutable list on each call, so a caller can change its copy without affecting
     * other callers.
     */
    public List<String> getReactionNames() {
        List<String> list = new ArrayList<>();
        list.add("ThumbsUp");
        list.add("HundredPoints");
        list.add("Smile");
        list.add("OpenMouth");
        list.add("Cry");
        list.add("Yum");
        list.add("Ok");
        list.add("Rocket");
        list.add("Heart");
        return list;
    }


    public String getReactionEmoji(String key) {
        Map<String, String> emojiMap = new HashMap<>();
        emojiMap.put("ThumbsUp", "\uD83D\uDC4D"); // 👍
        emojiMap.put("ThumbsDown", "\uD83D\uDC4E"); // 👎
        emojiMap.put("Smile", "\uD83D\uDE01");   // 😁
        emojiMap.put("OpenMouth", "\uD83D\uDE2E"); // 😮
        emojiMap.put("Cry", "\uD83D\uDE22");      // 😢
        emojiMap.put("Yum", "\uD83D\uDE0B");      // 😋
        emojiMap.put("Ok", "\uD83D\uDC4C");
        emojiMap.put("Rocket", "\uD83D\uDE80");
        emojiMap.put("Heart", "\u2764\uFE0F");   // ❤️
        emojiMap.put("HundredPoints", "\uD83D\uDCAF\uFE0F");   // 💯
        return emojiMap.get(key);
    }



    public String getDefaultReactionKey() {
        return "HollowHeart";
    }
}
