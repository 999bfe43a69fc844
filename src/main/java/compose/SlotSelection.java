package compose;

/**
 * What the user chose for one showcase slot of a new post: the type (1 image or video, 2 spot
 * trade, 3 futures trade) and its label, and the id it carries (uploaded image or stream id, or
 * order id). An image or video also carries its width, height and duration.
 */
public class SlotSelection {
    public String typeName = "";
    public int type;
    public String id;
    public boolean isVideo;
    public int width;
    public int height;
    public float duration;
}
