package com.dravadex.pro.spot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.pro.ui.main.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import app.config.cache.MarketInfoCache;
import app.websocket.SocketManager;
import appconfig.ExtraKeys;
import stub.AccountRoutes;
import stub.SpotRoutes;
import stub.State;
import stub.StubServer;

/** Logs in with a funded spot wallet, opens the Spot tab, finds views and waits for answers. */
final class Spot {

    private Spot() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    /** A new user, logged in as a login leaves the app, holding the spot balances (currency, amount, ...). */
    static State.User logIn(Object... balances) {
        String email = "spot" + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user = state().findUserByEmail(email);
        for (int i = 0; i + 1 < balances.length; i += 2) {
            SpotRoutes.credit(StubServer.shared(), user, (String) balances[i], ((Number) balances[i + 1]).doubleValue());
        }
        UserManagerProvider.getInstance().clearToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        // As the main screen does on a login: the socket authenticates with the new token.
        SocketManager.getInstance().connect();
        return user;
    }

    static SpotRoutes.Account account(State.User user) {
        return SpotRoutes.account(state(), user);
    }

    /** Waits until the product config (the pairs) has loaded, as a device that ran the app before has it. */
    static void awaitProducts() {
        await(() -> MarketInfoCache.getInstance().getDerivativeProduct("sBTCUSDT") != null);
    }

    /** The number a text view shows, without thousands separators. */
    static double number(TextView view) {
        try {
            return Double.parseDouble(view.getText().toString().replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The main screen on the Spot tab (3). */
    static MainTabActivity openSpot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        intent.putExtra(ExtraKeys.mainTabIndex, 3);
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /** The shown views of the type under root. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Idles the main looper until the condition holds, for up to 8 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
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
}
