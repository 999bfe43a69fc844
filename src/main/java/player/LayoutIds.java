/*
 * Static aliases for the player package's layout resource IDs, so its code reads these fields
 * rather than the generated resource class.
 */
package player;


import com.dravadex.pro.R;
/**
 * 布局资源ID类
 * 存储布局资源的ID，以布局名称作为属性名
 */
public final class LayoutIds {

    public static int albumCoverView = R.layout.album_cover_view;

    public static int videoCardContent = R.layout.video_card_content;

    public static int videoPlayerContent = R.layout.video_player_content;

    public static int compactPlayerView = R.layout.compact_player_view;
    public static int defaultPlayerView = R.layout.default_player_view;
    public static int fullScreenPlayerView = R.layout.full_screen_player_view;
    public static int playerActivity = R.layout.player_activity;
}
