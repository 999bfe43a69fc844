package compose;

import java.util.HashMap;

/**
 * A post or comment as its dialog hands it to the screen that sends it: the text, and for a post
 * the chosen showcase slots and how long to delay its publication; for a comment whether it is
 * anonymous.
 */
public class CommentPostRequest {
    public boolean isComment;
    public int postType;
    public String content;
    public HashMap<Integer, SlotSelection> selections = new HashMap<>();
    /** Delay before publication in milliseconds (sent as publishTime), 0 to publish now. */
    public long delayMillis;
    public boolean anonymous;
    public int commentType;
    public long referenceId;
}
