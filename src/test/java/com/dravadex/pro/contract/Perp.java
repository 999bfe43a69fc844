package com.dravadex.pro.contract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.module.position.PositionModule;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Objects;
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
import app.contract.orders.OpenOrderTab;
import app.resources.ResourceIds;
import app.futures.FuturesTabFragment;
import appconfig.ExtraKeys;
import dialog.ActionDialog;
import events.EventLogger;
import settings.TradeConfirmSettings;
import stub.AccountRoutes;
import stub.ContractRoutes;
import stub.State;
import stub.StubServer;
import ui.ActivityTracker;
import ui2.DravadexSnackbar;

/** Logs in with a funded contract account, opens the Futures tab and waits for answers. */
final class Perp {

    private Perp() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    /** Waits for the product config (pairs, risk tiers) that the app loads at start. */
    static void configLoaded() {
        await(() -> MarketInfoCache.getInstance().getPerpetualProduct("BTCUSDT") != null);
    }

    /** A new user, logged in as a login leaves the app, holding the USDT in the contract account. */
    static State.User logIn(double usdt) {
        String email = "perp" + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user = state().findUserByEmail(email);
        synchronized (state()) {
            ContractRoutes.account(state(), user).balances.put("USDT", usdt);
        }
        // The user's sound setting off: the order notices' sound resource
        // (ResourceIdsD.notification_sound) is pinned as an id, not a playable raw file, so
        // playing it throws and the order update that follows is lost.
        TradeConfirmSettings.getInstance().setNotificationSound(false);
        UserManagerProvider.getInstance().setToken(token);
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
        // A main screen that an earlier test of the class opened still listens on the app-wide
        // event bus, where this test's login event would re-create it in a new Android context.
        if (ActivityTracker.getInstance().getResumedActivity() instanceof MainTabActivity) {
            EventBus.getDefault().unregister(ActivityTracker.getInstance().getResumedActivity());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
        intent.putExtra(ExtraKeys.mainTabIndex, 2);
        intent.putExtra("page_inner_index", page);
        Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        EventLogger.setLoginState(Boolean.TRUE);
        try {
            await(() -> FundService.getInstance().getAccount("USDT") != null);
        } catch (AssertionError e) {
            throw new AssertionError("no contract account pushed; socket authorized="
                    + FundService.getInstance().authorized + ", perpAccount subscribers="
                    + StubServer.shared().subscribers("perpAccount").size() + ", sockets of the user="
                    + StubServer.shared().connsOf(state().userForToken(UserManagerProvider.getInstance().getToken())).size()
                    + ", socket unauthorized=" + app.websocket.SocketManager.getInstance().isUnauthorized(), e);
        }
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

    /**
     * Taps the button that reads the word on the confirmation dialog (ActionDialog) showing now,
     * as a user picks it, after the click debounce.
     */
    static void confirmDialog(String word) {
        await(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Objects.requireNonNull(Host.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word), "no \"" + word + "\" on the dialog").performClick();
        await(() -> true);
    }

    /** Opens a filter (OrderSelectPopView) column and taps the picker's row that reads the label. */
    static void pickFilter(View column, String label) {
        click(column);
        RecyclerView list = dialog().findViewById(ResourceIds.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.button(list.getChildAt(i), label) != null) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in the picker");
    }

    /** Row i of a list as the user sees it: the laid-out row, else one the adapter binds. */
    static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        if (holder == null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
        }
        return holder.itemView;
    }

    /** The dialog showing last (a BottomSheetDialog or other), once it shows. */
    static Dialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks after the time that click debouncing (DebouncedClickListener) asks for. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.performClick();
    }

    /** The user's one-way or hedged position on the server (symbol + posSide), or null. */
    static ContractRoutes.Position slot(State.User user, String symbol, String posSide) {
        return account(user).slots.get(symbol + posSide);
    }

    /**
     * Two resting buys of BTCUSDT (0.01 at 50,000 and 0.02 at 49,000) on the server, and the trade
     * screen's open-orders tab once it lists them.
     */
    static OpenOrderTab openOrdersTab() {
        order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"50000\",\"orderQty\":\"0.01\"}");
        order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"49000\",\"orderQty\":\"0.02\"}");
        FutureTradePage page = futures(openFutures(0)).usdtPage;
        page.positionTabView.setCurrentIndex(1);
        OpenOrderTab tab = (OpenOrderTab) page.positionTabView.tabs.get(1);
        await(() -> tab.recyclerView != null && tab.recyclerView.getAdapter() != null
                && tab.recyclerView.getAdapter().getItemCount() == 2);
        return tab;
    }

    /** The trade screen's positions tab once it lists the user's one position. */
    static PositionModule positionsTab() {
        PositionModule positions = (PositionModule) futures(openFutures(0)).usdtPage.positionTabView.tabs.get(0);
        await(() -> positions.recyclerView.getAdapter() != null && positions.recyclerView.getAdapter().getItemCount() == 1);
        return positions;
    }

    /** The BTCUSDT history screen on its tab (0 positions, 2 orders, 3 closed PnL, 4 trades). */
    static ContractHistoryActivity history(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractHistoryActivity.class);
        intent.putExtra(ExtraKeys.symbol, "BTCUSDT");
        intent.putExtra("page_inner_index", tab);
        return Robolectric.buildActivity(ContractHistoryActivity.class, intent).setup().get();
    }

    /** The text of the toast shown last (ToastHelper's), or "". */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || !(toast.getView() instanceof LSnackbarLayout) ? ""
                : ((LSnackbarLayout) toast.getView()).messageView.getText().toString();
    }

    /** The text of the snackbar shown last, or "". */
    static String snackbar() {
        LSnackbarLayout view = DravadexSnackbar.currentSnackbar == null ? null : DravadexSnackbar.currentSnackbar.get();
        return view == null ? "" : view.messageView.getText().toString();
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

    /**
     * Runs the main looper until the condition holds, for up to 20 s (the socket's login and
     * first pushes take a few seconds on a busy machine); the looper's clock moves on 50 ms per
     * round, so delayed reloads (such as the open-orders tab's) run too.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
