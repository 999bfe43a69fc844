/*
 * Runs messages on the main looper and catches any Exception thrown while dispatching, logging it
 * under a tag built from the handler's name instead of letting it propagate.
 */
package workthread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import logging.AppLog;

/**
 * Main thread handler that prevent un-capture exception.
 */
public class MainThreadHandler extends Handler {

    public final String name;

    public MainThreadHandler() {
        // Without a given name, the current time in milliseconds becomes the name.
        this(String.valueOf(System.currentTimeMillis()));
    }

    public MainThreadHandler(String name) {
        this(name, null);
    }

    public MainThreadHandler(String name, Callback callback) {
        super(Looper.getMainLooper(), callback);
        this.name = "MainThreadHandler_" + name;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            AppLog.withTag(name).error(e);
        }
    }
}
