package com.dravadex.pro.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import stub.AccountRoutes;
import stub.SocialRoutes;
import stub.State;
import stub.StubServer;
import stub.WalletRoutes;
import ui2.DravadexSnackbar;

/** Logging in on the stand-in server as a login leaves the app, and waiting for its answers. */
public final class SocialTesting {
    private SocialTesting() {
    }

    public static State state() {
        return StubServer.shared().state;
    }

    public static SocialRoutes.Social social() {
        return SocialRoutes.Social.of(state());
    }

    /** A new account with that nickname and spot deposits (currency, amount, ...), logged in in the app. */
    public static State.User login(String nickName, Object... deposits) {
        State state = state();
        String email = nickName.toLowerCase() + System.nanoTime() + "@test.example";
        String token = AccountRoutes.signIn(state, email, "Passw0rd!x");
        State.User user;
        synchronized (state) {
            user = state.findUserByEmail(email);
            AccountRoutes.of(state).profile(user).nickName = nickName;
            for (int i = 0; i + 1 < deposits.length; i += 2) {
                WalletRoutes.Balances.of(state).deposit(user, (String) deposits[i], ((Number) deposits[i + 1]).doubleValue());
            }
        }
        UserManagerProvider.getInstance().setToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        return user;
    }

    /** Another account (not logged in in the app) with that nickname. */
    public static State.User user(String nickName) {
        State state = state();
        synchronized (state) {
            State.User user = state.createUser(nickName.toLowerCase() + System.nanoTime() + "@test.example", "Passw0rd!x");
            AccountRoutes.of(state).profile(user).nickName = nickName;
            return user;
        }
    }

    /** A unique nickname. */
    public static String nick(String prefix) {
        return prefix + (System.nanoTime() % 1_000_000);
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (up to 20 s). */
    public static void await(BooleanSupplier condition) {
        com.dravadex.pro.start.Host.awaitInStep(20_000, condition);
    }

    /** The text of the snackbar shown last, or "". */
    public static String snackbar() {
        LSnackbarLayout view = DravadexSnackbar.currentSnackbar == null ? null : DravadexSnackbar.currentSnackbar.get();
        return view == null ? "" : view.messageView.getText().toString();
    }

    /** The text of the (snackbar-styled) toast shown last, or "". */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || !(toast.getView() instanceof LSnackbarLayout) ? ""
                : ((LSnackbarLayout) toast.getView()).messageView.getText().toString();
    }

    /** Lets app time pass (delayed tasks of the main looper run). */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The dialog shown last, if it is of that class and still showing; else null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return type.isInstance(dialog) && dialog.isShowing() ? (T) dialog : null;
    }

    /** Whether the row at the position is laid out within the list's height, as its window lays it out (not scrolled). */
    public static boolean shown(RecyclerView list, int position) {
        pass(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView.getTop() < list.getHeight();
    }

    /** Lays the list out, scrolled to the position, and gives the view holder there (or null). */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }
}
