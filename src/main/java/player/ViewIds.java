/*
 * Static aliases for the view resource IDs of the player package, so its code reads these fields
 * rather than the generated resource class. The fields are public, static and not final, so each
 * holds its resource value from class initialization unless something reassigns it. Because they
 * are not final, they are not compile-time constants and cannot be used as switch case labels.
 */
package player;


import com.dravadex.pro.R;
/**
 * 视图资源ID类
 * 存储视图资源的ID，以视图名称作为属性名
 */
public final class ViewIds {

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

    /**
     * The fields from here on copy the camelCase resource names exactly, while the fields above
     * turn underscored names into camelCase.
     */
    public static int backButton = R.id.backButton;
    public static int controlsView = R.id.controlsView;
    public static int coverContainer = R.id.coverContainer;
    public static int durationText = R.id.durationText;
    public static int fullScreenButton = R.id.fullScreenButton;
    public static int fullScreenPlayer = R.id.fullScreenPlayer;
    public static int interceptImage = R.id.interceptImage;
    public static int interceptImageView = R.id.interceptImageView;
    public static int loadingView = R.id.loadingView;
    public static int menuButton = R.id.menuButton;
    public static int placeholderView = R.id.placeholderView;
    public static int playArea = R.id.playArea;
    public static int playStartButton = R.id.playStartButton;
    public static int playerView = R.id.playerView;
    public static int subtitleView = R.id.subtitleView;
    public static int titleText = R.id.titleText;
    public static int titleView = R.id.titleView;
}
