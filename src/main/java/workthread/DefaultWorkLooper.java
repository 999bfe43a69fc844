/*
 * Starts one shared background HandlerThread when the class is first loaded and exposes its Looper
 * to other handlers.
 */
package workthread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class DefaultWorkLooper extends Handler {

    public final static HandlerThread workThread = new HandlerThread("DefaultWorkThread");

    static {
        workThread.start();
    }

    public static Looper getWorkLooper() {
        return workThread.getLooper();
    }
}
