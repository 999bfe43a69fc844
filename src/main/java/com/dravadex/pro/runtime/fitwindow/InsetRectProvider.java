/*
 * Gives access to recorded window insets and a callback for inset updates.
 */
package com.dravadex.pro.runtime.fitwindow;

import android.graphics.Rect;

public interface InsetRectProvider {
    Rect getWindowInsetRect();

    interface WindowFitListener {
        void onWindowFit(Rect insets);
    }
}
