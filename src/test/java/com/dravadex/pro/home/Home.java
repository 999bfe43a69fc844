package com.dravadex.pro.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import stub.AccountRoutes;
import stub.HomeRoutes;
import stub.State;
import stub.StubServer;

/** Logs in against the stand-in server, waits for its answers and reads the user's home data. */
final class Home {

    private Home() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    /** A new user, logged in as a login leaves the app: a session on the server, its token kept. */
    static State.User logIn() {
        String email = "home" + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user = state().findUserByEmail(email);
        UserManagerProvider.getInstance().clearToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        return user;
    }

    /** Waits until the product config and the live ticker of the symbol are in. */
    static void market(String symbol) {
        await(() -> symbol.startsWith("s")
                ? MarketInfoCache.getInstance().getDerivativeProduct(symbol) != null
                        && MarketListManager.getInstance().getSpotItem(symbol) != null
                : MarketInfoCache.getInstance().getSpotProduct(symbol) != null
                        && MarketListManager.getInstance().getContractItem(symbol) != null);
    }

    /** The user's watchlist, shortcuts, switches and alerts as the server holds them. */
    static HomeRoutes.UserHome of(State.User user) {
        synchronized (state()) {
            return state().part(HomeRoutes.Home.class, HomeRoutes.Home::new).of(user);
        }
    }

    /** Idles the main looper until the condition holds, for up to 5 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks after the time that click debouncing asks for. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.performClick();
    }
}
