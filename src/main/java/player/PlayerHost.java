/*
 * Contract for a view that receives the shared player and supplies its event listener.
 */
package player;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

public interface PlayerHost {
    void setPlayer(ExoPlayer player);

    Player.Listener getPlayerListener();
}
