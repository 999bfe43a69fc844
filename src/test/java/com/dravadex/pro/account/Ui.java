package com.dravadex.pro.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import alert.UserManagerProvider;
import app.captcha2.TurnstileDialog;
import stub.AccountRoutes;
import stub.State;
import stub.StubServer;
import ui2.DravadexSnackbar;

/** Waits for the stand-in server's answers and reads what the app shows. */
final class Ui {
    static final String PASSWORD = "Passw0rd!x";

    private Ui() {
    }

    static State state() {
        return StubServer.shared().state;
    }

    static AccountRoutes.Accounts accounts() {
        return AccountRoutes.of(state());
    }

    /** A fresh address for each test (the server lives as long as the test JVM's sandbox). */
    static String email(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** Idles the main looper until the condition holds, for up to 20 s (slow machines). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (state()) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                Dialog latest = ShadowDialog.getLatestDialog();
                throw new AssertionError("timed out waiting; latest dialog " + (latest == null ? null
                        : latest.getClass().getSimpleName() + (latest.isShowing() ? " (showing)" : "")) + ", snackbar '"
                        + snackbar() + "', toast '" + toast() + "'");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The row view of a list's item, after laying the list out tall enough for every row. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent of the activity that the screen starts next, once it has started one. */
    static Intent started(Activity screen) {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Clicks after the time that click debouncing (DebouncedClickListener) asks for. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view.performClick();
    }

    /**
     * Plays the Turnstile page's part (Cloudflare's challenge can't run here): the shown
     * TurnstileDialog's page bridge receives a token, as the page hands it over.
     */
    static void passTurnstile() {
        await(() -> dialog(TurnstileDialog.class) != null);
        TurnstileDialog turnstile = dialog(TurnstileDialog.class);
        Object bridge = shadowOf(turnstile.webView).getJavascriptInterface("AndroidInterface");
        ((TurnstileDialog.TurnstileBridge) bridge).onTokenReceived("turnstile-token");
    }

    /** The text of the snackbar shown last, or "". */
    static String snackbar() {
        LSnackbarLayout view = DravadexSnackbar.currentSnackbar == null ? null : DravadexSnackbar.currentSnackbar.get();
        return view == null ? "" : view.messageView.getText().toString();
    }

    /** The text of the toast shown last, or "". */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || !(toast.getView() instanceof LSnackbarLayout) ? ""
                : ((LSnackbarLayout) toast.getView()).messageView.getText().toString();
    }

    /** The dialog's shown button that reads the word, as a user picks it. */
    static TextView button(Dialog dialog, String word) {
        TextView found = Host.button(dialog.getWindow().getDecorView(), word);
        if (found == null) {
            throw new AssertionError("no \"" + word + "\" on the dialog");
        }
        return found;
    }

    /** The dialog of the type shown last and still showing, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return (T) shown.get(i);
            }
        }
        return null;
    }

    /**
     * The framework credential service (Android 14+) has no implementation under Robolectric and
     * never answers: without it androidx.credentials uses the provider the manifest names (the
     * Play Services stand-in), as on a device without that service.
     */
    static void withoutFrameworkCredentialService() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }

    /**
     * The app as its login screens find it: nobody logged in (the app's state outlives a test, so
     * an earlier test's token is dropped by the app's own sign-out) and no message showing.
     */
    static void loggedOut() {
        UserManagerProvider.getInstance().logout();
        DravadexSnackbar.dismiss();
    }

    /** Logged in as a login leaves the app: a session on the server, its token and profile kept. */
    static State.User logIn(String email) {
        DravadexSnackbar.dismiss();
        String token = AccountRoutes.signIn(state(), email, PASSWORD);
        State.User user = state().findUserByEmail(email);
        UserManagerProvider.getInstance().setToken(token);
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> UserManagerProvider.getInstance().getUserStateInfo().userId == user.id);
        return user;
    }

    /** The user whose session the app's kept token is, or null. */
    static State.User sessionUser() {
        return state().userForToken(UserManagerProvider.getInstance().getToken());
    }

    static String totp(String secret) {
        return AccountRoutes.totp(secret, System.currentTimeMillis());
    }
}
