package player;

/**
 * 视图资源ID类
 * 存储视图资源的ID，以视图名称作为属性名
 */
public final class ViewIds {

    /**
     * Each field copies an R.id value at class load, so callers use these names instead of R.id
     * directly.
     */
    public static int root = R.id.root;

    public static int albumCover = R.id.album_cover;

    public static int albumCoverView = R.id.album_cover_view;

    public static int info = R.id.info;

    public static int playPauseResume = R.id.play_pause_resume;

    public static int previewDurationLabel = R.id.preview_duration_label;

    public static int progress = R.id.progress;

    public static int progressBar = R.id.progress_bar;

    public static int restart = R.id.restart;

    public static int thumbnail = R.id.thumbnail;

    public static int videoView = R.id.video_view;

}
