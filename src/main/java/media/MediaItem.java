package media;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * A picked image or video as the upload code needs it: its path, name, type, size in bytes,
 * pixel size and, for a video, its duration in milliseconds (0 for an image).
 */
public class MediaItem {

    public String path;
    public String name;
    public String mimeType;
    public long size;
    public int width;
    public int height;
    public long duration;

    /**
     * Copies the fields of a picked media entry; null when there is none.
     */
    public static MediaItem from(LocalMedia media) {
        if (media == null) {
            return null;
        }
        MediaItem item = new MediaItem();
        item.path = media.getPath();
        item.name = media.getFileName();
        item.mimeType = media.getMimeType();
        item.size = media.getSize();
        item.width = media.getWidth();
        item.height = media.getHeight();
        item.duration = media.getDuration();
        return item;
    }
}
