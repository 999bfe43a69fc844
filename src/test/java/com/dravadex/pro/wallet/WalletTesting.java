package com.dravadex.pro.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.manager.ws.funds.FundService;

import app.websocket.SocketManager;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import app.config.cache.MarketInfoCache;
import stub.AccountRoutes;
import stub.State;
import stub.StubServer;
import stub.WalletRoutes;

/** Logging in a fresh account on the stand-in server, and waiting for the app's answers. */
final class WalletTesting {
    private static int next;
    /** The session token of the last login. */
    static String token;

    private WalletTesting() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    /** A new account, logged in in the app as a login's answer leaves it, with spot deposits (currency, amount, ...). */
    static State.User login(Object... deposits) {
        State state = state();
        String email = "wallet" + (++next) + "-" + System.nanoTime() + "@test.example";
        token = AccountRoutes.signIn(state, email, "Passw0rd!");
        State.User user;
        synchronized (state) {
            user = state.findUserByEmail(email);
            for (int i = 0; i + 1 < deposits.length; i += 2) {
                WalletRoutes.Balances.of(state).deposit(user, (String) deposits[i], ((Number) deposits[i + 1]).doubleValue());
            }
        }
        UserManagerProvider.getInstance().setToken(token);
        UserManagerProvider.getInstance().getUserStateInfo().email = email;
        UserManagerProvider.getInstance().getUserStateInfo().userId = user.id;
        // The product config (currencies, pairs) that the app loads at start.
        if (!waitFor(() -> !MarketInfoCache.getInstance().getAllCurrencies().isEmpty())) {
            throw new AssertionError("the product config did not load");
        }
        return user;
    }

    /** Logs in as login() does, then lets the app's socket authenticate and load the balances. */
    static State.User loginWithBalances(Object... deposits) {
        State.User user = login(deposits);
        FundService.getInstance().walletLoaded = false;
        // As the app does once it holds a token: open the socket if needed, and authenticate.
        SocketManager.getInstance().reconnect();
        SocketManager.getInstance().authenticate();
        // Loaded once every deposited coin shows (a coin is valued with the market's price, which
        // the socket's tickers bring).
        if (!waitFor(() -> {
            for (int i = 0; i + 1 < deposits.length; i += 2) {
                com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset((String) deposits[i]);
                if (asset == null || asset.available <= 0) {
                    return false;
                }
            }
            return FundService.getInstance().walletLoaded;
        })) {
            throw new AssertionError("the spot wallet did not load; socket connections of the user: "
                    + StubServer.shared().connsOf(user).size() + " loaded=" + FundService.getInstance().walletLoaded
                    + " btcIndex=" + app.market.MarketListManager.getInstance().getSpotIndexPrice("BTC")
                    + " btcLast=" + app.market.MarketListManager.getInstance().getSpotLastPrice("sBTCUSDT")
                    + " tickerSubs=" + StubServer.shared().subscribers("spot24HTicker").size()
                    + " woBTC=" + (FundService.getInstance().getWalletByCoin("BTC") == null ? null : FundService.getInstance().getWalletByCoin("BTC").balance)
                    + " usdt=" + FundService.getInstance().getCurrencyAsset("USDT").available
                    + " map=" + FundService.getInstance().getAllCurrencies());
        }
        return user;
    }

    /** The texts of every shown TextView under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of every TextView under the view, shown or not. */
    static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Whether some shown text under the view contains the part. */
    static boolean shows(View view, String part) {
        for (String text : texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the list's rows, each row's joined, after laying it out tall enough for all. */
    static List<String> rows(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** Clicks the first row of the list that shows the text, where it shows it; false when none does. */
    static boolean clickRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).toString().contains(text)) {
                View target = clickable(row);
                return target != null && shows(target, text) && target.performClick();
            }
        }
        return false;
    }

    /** The texts of the toasts shown so far (the app's toasts carry a view). */
    static String toasts() {
        StringBuilder texts = new StringBuilder();
        for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                texts.append(String.join(" ", allTexts(toast.getView()))).append('\n');
            }
        }
        return texts.toString();
    }

    /** The view itself or its first descendant that has a click listener. */
    static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets up server state through its API, as the logged-in user: POSTs the JSON body, returns the result. */
    static org.json.JSONObject post(String path, String json) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(StubServer.shared().httpUrl() + path)
                .header("x-authorization", token)
                .post(okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            org.json.JSONObject body = new org.json.JSONObject(response.body().string());
            if (!body.isNull("error")) {
                throw new AssertionError(path + ": " + body.get("error"));
            }
            return body.optJSONObject("result");
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (at most ~20 s of real time for the network). */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            // App time moves with real time, so that delayed work (debounces, timers) runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The first withdrawal that the server holds for the user, once there is one (null if none comes). */
    static org.json.JSONObject heldWithdrawal(State.User user) {
        List<org.json.JSONObject> withdrawals = WalletRoutes.Records.of(state()).user(user).withdrawals;
        if (!waitFor(() -> {
            synchronized (state()) {
                return !withdrawals.isEmpty();
            }
        })) {
            return null;
        }
        synchronized (state()) {
            return withdrawals.get(0);
        }
    }
}
