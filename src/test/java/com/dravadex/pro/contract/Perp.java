package com.dravadex.pro.contract;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.futures.FuturesTabFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import alert.UserManagerProvider;
import app.config.cache.MarketInfoCache;
import appconfig.ExtraKeys;
import events.EventLogger;
import ui.ActivityTracker;
import stub.AccountRoutes;
import stub.ContractRoutes;
import stub.State;
import stub.StubServer;

/** Logs in with a funded contract account, opens the Futures tab and waits for answers. */
final class Perp {

    private Perp() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    /** Waits for the product config (pairs, risk tiers) that the app loads at start. */
    static void configLoaded() {
        await(() -> MarketInfoCache.getInstance().getSpotProduct("BTCUSDT") != null);
    }

    /** A new user, logged in as a login leaves the app, holding the USDT in the contract account. */
    static State.User logIn(double usdt) {
        String email = "perp" + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user = state().findUserByEmail(email);
        synchronized (state()) {
            ContractRoutes.account(state(), user).balances.put("USDT", usdt);
        }
        UserManagerProvider.getInstance().clearToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        configLoaded();
        return user;
    }

    static ContractRoutes.Account account(State.User user) {
        return ContractRoutes.account(state(), user);
    }

    /**
     * The main screen on the Futures tab (2), on its page 0 USDT-M, 1 USDC-M or 2 COIN-M, after
     * the login event that the login screens send (the main screen then re-creates itself and
     * authenticates its socket), with the contract account's first push received.
     */
    static MainTabActivity openFutures(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        intent.putExtra(ExtraKeys.mainTabIndex, 2);
        intent.putExtra("page_inner_index", page);
        Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        EventLogger.setLoginState(Boolean.TRUE);
        await(() -> FundService.getInstance().getAccount("USDT") != null);
        return (MainTabActivity) ActivityTracker.getInstance().getResumedActivity();
    }

    /** The main screen's Futures tab. */
    static FuturesTabFragment futures(MainTabActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FuturesTabFragment) {
                return (FuturesTabFragment) fragment;
            }
        }
        throw new AssertionError("no Futures tab");
    }

    static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The visible texts under a view, each followed by "|". */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Calls the stand-in server as the logged-in user (to set up orders and fills); the result. */
    static JSONObject api(String method, String path, String json) {
        Request request = new Request.Builder().url(StubServer.shared().httpUrl() + path)
                .header("x-authorization", UserManagerProvider.getInstance().getToken())
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            if (!body.isNull("error")) {
                throw new AssertionError(body.toString());
            }
            return body.optJSONObject("result");
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Places an order on the server: {"symbol": ..., "side": ..., ...}. */
    static JSONObject order(String json) {
        return api("POST", "/perpetual/orders", json);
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
}
