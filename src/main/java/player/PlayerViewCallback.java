/*
 * Callbacks through which a player view reports errors as resource IDs, playback changes and an
 * image view.
 */
package player;

import android.widget.ImageView;

public interface PlayerViewCallback {
    void onError(int errorMessageResId);

    void onPlaybackChanged(boolean isPlaying);

    void setImageView(ImageView imageView);
}
