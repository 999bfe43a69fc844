/*
 * Fans out typed messages to registered listeners and delivers each one asynchronously on a
 * Handler bound to the listener's chosen Looper, or to a shared background thread when no Looper
 * is given. registerListenerOn wraps a listener in a Subscriber and indexes it under each message
 * type it asked for. dispatchAll reaches every subscriber, while dispatchToType reaches only those
 * indexed under that type. One lock guards the listener set, the subscriber set and the type
 * index, so registration and dispatch never interleave.
 */
package app.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import app.rpc.TypedMessage;
import logging.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageDispatcher {

    /**
     * This fallback thread is shared by all dispatchers and started in the static initializer, so
     * its looper exists before any registration without a looper asks for it.
     */
    private final static HandlerThread dispatchThread = new HandlerThread("ws.MessageDispatcher_Default");
    static {
        dispatchThread.start();
    }
    private final Object lock = new Object();
    private final Set<MessageListener> listeners = new HashSet<>();
    private final Set<Subscriber> subscribers = new HashSet<>();
    private final SparseArray<List<Subscriber>> subscribersByType = new SparseArray<>();


    public void dispatchAll(int type, Object data) {
        // Type 0 and null data are dropped, so neither ever reaches a listener; dispatchAll
        // ignores registered types, so every subscriber gets every broadcast.
        if (type == 0 || data == null) {
            return;
        }
        // Posting only enqueues a Message, so listener code never runs while the lock is held.
        synchronized (lock) {
            for (Subscriber subscriber : subscribers) {
                subscriber.post(type, data);
            }

        }
    }

    public void dispatchToType(int type, Object data) {
        if (type == 0 || data == null) {
            return;
        }
        synchronized (lock) {
            // A type nobody registered for has no entry and yields null, so nothing is posted.
            List<Subscriber> subscribers = subscribersByType.get(type);
            if (subscribers == null || subscribers.size() == 0) {
                return;
            }
            for (Subscriber subscriber : subscribers) {
                subscriber.post(type, data);
            }

        }
    }


    public void registerListener(MessageListener listener, String listenerName, int[] types) {
        registerListenerOn(listener, listenerName, types, null);
    }

    public void registerListenerOn(MessageListener listener, String listenerName, int[] types, Looper looper) {
        if (types.length == 0) {
            return;
        }
        if (looper == null) {
            looper = dispatchThread.getLooper();
        }
        synchronized (lock) {
            // A listener that is already registered is ignored entirely, including any new types
            // or looper passed with it.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            // This tag is used when logging listener exceptions, so it names the listener.
            Subscriber subscriber = new Subscriber(listener, looper, "ws.MessageDispatcher_" + listenerName);
            subscribers.add(subscriber);

            for (int type : types) {
                List<Subscriber> subscribers = subscribersByType.get(type);
                if (subscribers == null) {
                    subscribers = new ArrayList<>();
                    subscribersByType.put(type, subscribers);
                }
                // Stops a types array that repeats a type, e.g. {300, 300}, from adding the
                // subscriber twice and delivering each message twice.
                if (!subscribers.contains(subscriber)) {
                    subscribers.add(subscriber);
                }
            }
        }
    }

    private static class Subscriber {
        private final Handler handler;
        private final MessageListener listener;
        private final String tag;


        public Subscriber(MessageListener listener, Looper looper, String tag) {
            this.tag = tag;
            this.listener = listener;
            // The callback runs on the looper's thread, so listeners on one looper see messages in
            // posting order.
            handler = new Handler(looper, message -> handleMessage(message));
        }

        private boolean handleMessage(Message message) {
            try {
                // message.what carries the type and message.obj the data, exactly as they were
                // passed to post.
                listener.onMessage(new TypedMessage<>(message.what, message.obj));
            } catch (Exception ex) {
                AppLog.withTag(tag).error(ex);
            }
            // Returning true marks the message handled, even when the listener threw.
            return true;
        }

        public void post(int type, Object data) {
            // obtainMessage takes a pooled Message, and sendToTarget queues it on this
            // subscriber's handler.
            handler.obtainMessage(type, data).sendToTarget();
        }
    }
}
