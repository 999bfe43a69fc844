package com.dravadex.pro.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.home.alert.AlertSettingActivity;

import alert.UserManagerProvider;
import app.callback.RequestCallback;
import app.market.FavoriteManager;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import appconfig.ExtraKeys;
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

    /** A new user (with the watchlist given), logged in as a login leaves the app: a session on the server, its token kept. */
    static State.User logIn(String... watchlist) {
        String email = "home" + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user = state().findUserByEmail(email);
        of(user).favorites.addAll(java.util.Arrays.asList(watchlist));
        UserManagerProvider.getInstance().setToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        // After a login the main screen reloads the watchlist (MainTabActivity.loadFavorites).
        boolean[] loaded = {false};
        FavoriteManager.getInstance().loadFavorites(new RequestCallback<FavoriteEntity>() {
            @Override
            public void onSuccess(FavoriteEntity data) {
                loaded[0] = true;
            }

            @Override
            public void onError(DravadexException e) {
                throw new AssertionError(e.errorMsg);
            }
        });
        await(() -> loaded[0]);
        return user;
    }

    /** Waits until the product config and the live ticker of the symbol are in (the first takes seconds). */
    static void market(String symbol) {
        await(30_000, () -> symbol.startsWith("s")
                ? MarketInfoCache.getInstance().getSpotPairProduct(symbol) != null
                        && MarketListManager.getInstance().getSpotItem(symbol) != null
                : MarketInfoCache.getInstance().getPerpetualProduct(symbol) != null
                        && MarketListManager.getInstance().getContractItem(symbol) != null);
    }

    /** The chart screen of the symbol, once its market is in. */
    static KChartActivity chart(String symbol) {
        market(symbol);
        return Robolectric.buildActivity(KChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KChartActivity.class).putExtra(ExtraKeys.symbol, symbol))
                .setup().get();
    }

    /** The price alert screen of the symbol, once it shows the user has no alerts. */
    static AlertSettingActivity alertSettings(String symbol, boolean spot) {
        market(symbol);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertSettingActivity.class)
                .putExtra("symbol", symbol).putExtra("isSpot", spot);
        AlertSettingActivity activity = Robolectric.buildActivity(AlertSettingActivity.class, intent).setup().get();
        await(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The user's watchlist, shortcuts, switches and alerts as the server holds them. */
    static HomeRoutes.UserHome of(State.User user) {
        synchronized (state()) {
            return state().part(HomeRoutes.Home.class, HomeRoutes.Home::new).of(user);
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 s (a loaded machine is slow);
     * app time moves on with real time, so the app's timers and throttled reloads fire.
     */
    static void await(BooleanSupplier condition) {
        await(20_000, condition);
    }

    static void await(long ms, BooleanSupplier condition) {
        com.dravadex.pro.start.Host.awaitInStep(ms, condition);
    }

    /** Clicks after the time that click debouncing asks for. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.performClick();
    }
}
