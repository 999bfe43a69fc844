package com.dravadex.pro.spot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.common.constant.trade.OrderTradeType;
import com.dravadex.pro.manager.trade.model.SpotOrderResp;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.spot.order.SpotOrderTabView;
import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import app.config.cache.MarketInfoCache;
import app.websocket.SocketManager;
import app.callback.RequestCallback;
import app.trade.BraviBexApi;
import app.trade2.OrderParams;
import appconfig.ExtraKeys;
import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;
import dialog.ActionDialog;
import stub.AccountRoutes;
import stub.SpotRoutes;
import stub.State;
import stub.StubServer;
import ui2.DravadexSnackbar;

/** Logs in with a funded spot wallet, opens the Spot tab, finds views and waits for answers. */
final class Spot {

    private Spot() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    /** A new user, logged in as a login leaves the app, holding the spot balances (currency, amount, ...). */
    static State.User logIn(Object... balances) {
        awaitProducts();
        String email = "spot" + System.nanoTime() + "@example.com";
        String token = AccountRoutes.signIn(state(), email, "Passw0rd!x");
        State.User user = state().findUserByEmail(email);
        for (int i = 0; i + 1 < balances.length; i += 2) {
            SpotRoutes.credit(StubServer.shared(), user, (String) balances[i], ((Number) balances[i + 1]).doubleValue());
        }
        UserManagerProvider.getInstance().setToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        // As the main screen does on a login: the socket authenticates with the new token.
        SocketManager.getInstance().authenticate();
        return user;
    }

    static SpotRoutes.Account account(State.User user) {
        return SpotRoutes.account(state(), user);
    }

    /** Waits until the product config (the pairs) has loaded, as a device that ran the app before has it. */
    static void awaitProducts() {
        restartEventPoster();
        await(() -> MarketInfoCache.getInstance().getSpotPairProduct("sBTCUSDT") != null);
    }

    /**
     * Robolectric empties the main looper between the tests of a class, so the static EventBus's
     * main-thread poster may have lost its pending message and stay "active" with nothing to run
     * it: then no event posted from a background thread reaches a main-thread subscriber. One
     * message to it delivers what waits and lets it start anew.
     */
    static void restartEventPoster() {
        try {
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Handler poster = (Handler) field.get(EventBus.getDefault());
            poster.sendMessage(poster.obtainMessage());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The Spot tab's order form. */
    static SpotCreateOrderView form(Activity activity) {
        return find(activity.getWindow().getDecorView(), SpotCreateOrderView.class).get(0);
    }

    /** Types the text into the field, as a user does. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the bottom sheet picker that is showing. */
    static void pick(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the form's order type: 0 market, 1 limit, 2 conditional. */
    static void orderType(SpotCreateOrderView form, int position) {
        form.findViewById(R.id.trade_type_button).performClick();
        pick(position);
    }

    /**
     * Taps the form's buy/sell button and, when the preferences ask for a confirmation, the
     * dialog's "Confirm".
     */
    static void submit(SpotCreateOrderView form) {
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ActionDialog && dialog != before && dialog.isShowing()) {
            // A moment to read it: its buttons ignore taps in the first 350 ms of the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            tap(dialog, "Confirm");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Places a limit order through the app's spot API, as the form does: a buy sized in quote
     * (USDT), a sell in base; then waits until the server holds it.
     */
    static SpotRoutes.Order placeLimit(State.User user, boolean buy, double price, double size) {
        OrderParams params = new OrderParams();
        params.symbol = "sBTCUSDT";
        params.tradeType = OrderTradeType.Limit;
        params.isBuy = buy;
        params.sizeInQuote = buy;
        params.price = price;
        params.size = size;
        int before;
        synchronized (state()) {
            before = account(user).orders.size();
        }
        BraviBexApi.getInstance().submitSpotOrder(params, new RequestCallback<SpotOrderResp>() {
            @Override
            public void onSuccess(SpotOrderResp data) {
            }

            @Override
            public void onError(DravadexException e) {
                throw new AssertionError(e.errorMsg);
            }
        });
        await(() -> account(user).orders.size() > before);
        return account(user).orders.get(before);
    }

    /** The open-orders list of the Spot tab, laid out so that its rows exist. */
    static RecyclerView openOrders(Activity activity) {
        SpotOrderTabView tabs = find(activity.getWindow().getDecorView(), SpotOrderTabView.class).get(0);
        RecyclerView list = tabs.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The row's view of the list at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps "Confirm" on the confirmation dialog that is showing. */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(ShadowDialog.getLatestDialog(), "Confirm");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dialog's button that reads the word, as a user picks it. */
    static void tap(Dialog dialog, String word) {
        for (TextView button : find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (button.isShown() && word.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + word + "\" on the dialog");
    }

    /** The text of the error snackbar showing, or "". */
    static String shownError() {
        LSnackbarLayout bar = DravadexSnackbar.currentSnackbar == null ? null : DravadexSnackbar.currentSnackbar.get();
        return bar == null ? "" : bar.messageView.getText().toString();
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

    /**
     * Runs the main looper, its clock in step with real time (the app's throttled loaders wait on
     * it), until the condition holds, for up to 20 s.
     */
    static void await(BooleanSupplier condition) {
        com.dravadex.pro.start.Host.awaitInStep(20_000, condition);
    }
}
