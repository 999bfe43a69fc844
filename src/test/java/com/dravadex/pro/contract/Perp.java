package com.dravadex.pro.contract;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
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

    /** The main screen on the Futures tab (2), on its page 0 USDT-M, 1 USDC-M or 2 COIN-M. */
    static MainTabActivity openFutures(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        intent.putExtra(ExtraKeys.mainTabIndex, 2);
        intent.putExtra("page_inner_index", page);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        // The account stream: the contract account's row arrives after user.auth.
        await(() -> FundService.getInstance().getAccount("USDT") != null);
        return activity;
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
