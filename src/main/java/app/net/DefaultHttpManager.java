/*
 * Supplies a lazily created process-wide manager with the base configuration, plus a static
 * listener holder shared by all callers.
 */
package app.net;

import android.content.Context;

public class DefaultHttpManager extends BaseHttpManager {

    public static ListenerHolder listenerHolder = new ListenerHolder();

    public static volatile DefaultHttpManager instance;

    /**
     * Uses double-checked locking on the volatile field. Only the first call's context is used;
     * later contexts are ignored.
     */
    public static DefaultHttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DefaultHttpManager.class) {
                if (instance == null) {
                    instance = new DefaultHttpManager(context);
                }
            }
        }
        return instance;
    }

    public DefaultHttpManager(Context context) {
        super(context);
    }

}
