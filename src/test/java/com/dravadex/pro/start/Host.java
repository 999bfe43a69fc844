package com.dravadex.pro.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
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

    /** Idles the main looper until the condition holds, for up to 5 s. */
    public static void await(BooleanSupplier condition) {
        await(5000, condition);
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

    /** App time passes (posted and delayed work runs), with the real time the network needs. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app's requests are answered: Robolectric drops what is still queued on the
     * main looper when a test ends, so an answer in flight would never reach the app's singletons.
     */
    public static void quiet() {
        okhttp3.Dispatcher http = DefaultHttpManager.getInstance(RuntimeEnvironment.getApplication()).getClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while (http.runningCallsCount() + http.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account, logged in as a login leaves the app: session token and profile kept. */
    public static State.User logIn(String name) {
        String email = name + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user;
        synchronized (state()) {
            user = state().findUserByEmail(email);
        }
        UserManagerProvider.getInstance().clearToken(token);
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
}
