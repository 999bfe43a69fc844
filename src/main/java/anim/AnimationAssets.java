package anim;

import com.dravadex.pro.R;

/**
 * Raw animation resources (Lottie JSON), from the app's R.
 */
public final class AnimationAssets {
    public static int refresh_loading = R.raw.refresh_loading;
}
