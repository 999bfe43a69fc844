package com.dravadex.pro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import app.websocket.SocketManager;
import app.net.DefaultHttpManager;
import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

/** Waits for the stand-in server's answers, lets app time pass, and logs in as a login does. */
public final class Host {
    private Host() {
    }

    public static StubServer server() {
        return StubServer.shared();
    }

    public static State state() {
        return server().state;
    }

    /** Idles the main looper until the condition holds, for up to 20 s (CI runs loaded). */
    public static void await(BooleanSupplier condition) {
        await(20_000, condition);
    }

    public static void await(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (state()) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    /** As await, with the main looper's clock moving in step with real time (20 ms a round). */
    public static void awaitInStep(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            synchronized (state()) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    /** App time passes (posted and delayed work runs), with the real time the network needs. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /** The activity, created, started and resumed as the system does for the intent (or none). */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        shown.add(controller);
        return controller.setup().get();
    }

    /**
     * After a test: its requests answered and its screens closed. Robolectric drops what is still
     * queued on the main looper when a test ends, so an answer in flight would never reach the
     * app's singletons; and screens left open would go on receiving the app's events.
     */
    public static void close() {
        answered();
        for (int i = shown.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = shown.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shown.clear();
        answered();
    }

    /** Waits (up to 20 s) until the app's requests in flight are answered and their answers handled. */
    public static void answered() {
        okhttp3.Dispatcher http = DefaultHttpManager.getInstance(RuntimeEnvironment.getApplication()).getClient().dispatcher();
        long end = System.currentTimeMillis() + 20_000;
        while (http.runningCallsCount() + http.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the app's socket (as it is before the app starts) and waits for the app's own signal
     * of it: type 100 with false, dispatched to every listener.
     */
    public static void closeSocket() {
        AtomicBoolean down = socketWatch();
        SocketManager.getInstance().disconnect();
        await(down::get);
    }

    /** Becomes true when the app's socket next reports itself down. */
    public static AtomicBoolean socketWatch() {
        AtomicBoolean down = new AtomicBoolean();
        SocketManager.getInstance().getDispatcher().registerListenerOn(message -> {
            if (message.type == 100 && Boolean.FALSE.equals(message.value)) {
                down.set(true);
            }
        }, "test", new int[]{100}, Looper.getMainLooper());
        return down;
    }

    /** A new account, logged in as a login leaves the app: session token and profile kept. */
    public static State.User logIn(String name) {
        String email = name + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user;
        synchronized (state()) {
            user = state().findUserByEmail(email);
        }
        UserManagerProvider.getInstance().setToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        return user;
    }

    public static void logOut() {
        UserManagerProvider.getInstance().logout();
    }

    /** The activity the app started last, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The started activities' intents until the one of the class, or null. */
    public static Intent started(Class<?> type) {
        for (Intent intent = started(); intent != null; intent = started()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown TextView under the view that reads the word (a dialog's button, as a user picks it), or null. */
    public static TextView button(View view, String word) {
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = button(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
