/*
 * Holds arbitrary listeners in a copy-on-write list; iteration sees a snapshot.
 */
package app.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public List<Object> listeners = new CopyOnWriteArrayList<>();
}
