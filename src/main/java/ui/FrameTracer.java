/*
 * Logs the time between consecutive display frames in milliseconds, as an error above 50 ms and
 * verbosely otherwise.
 */
package ui;

import android.app.Activity;
import android.view.Choreographer;

import logging.AppLog;
import logging.Logger;

public class FrameTracer implements Choreographer.FrameCallback {

    public FrameTracer(Activity activity) {

    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame reports 0; re-posting itself below keeps it running every frame once
        // posted.
        long cost = lastFrameTimeNanos == 0 ? 0 : (frameTimeNanos - lastFrameTimeNanos) / 1000000;
        if (cost > 50) {
            getFrameLogger().errorMessage("frame cost: %s", cost);
        } else {
            getFrameLogger().verbose("frame cost: %s", cost);
        }
        lastFrameTimeNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public static Logger getFrameLogger() {
        return AppLog.withTag("FrameTrace");
    }

    public long lastFrameTimeNanos;
}
