package app.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dims the activity window behind a popup while it shows, the same way ActionPopup does.
 */
public class PopupUtil {
    private static final float DIM_ALPHA = 0.6f;

    /**
     * Only has an effect for an Activity context.
     */
    public static void dimBackground(Context context, boolean dim) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = dim ? DIM_ALPHA : 1.0f;
            window.setAttributes(params);
        }
    }
}
