package app.thread;

import workthread.MainThreadHandler;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {

    public static final MainThreadHandler mainHandler = new MainThreadHandler("ThreadUtils");

    /**
     * Always posts, even from the main thread, so the task runs after the caller's current work.
     */
    public static void runOnMain(Runnable task) {
        mainHandler.post(task);
    }
}
