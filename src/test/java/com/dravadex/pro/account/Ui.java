package com.dravadex.pro.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return type.isInstance(dialog) && dialog.isShowing() ? (T) dialog : null;
    }

    /** Logged in as a login leaves the app: a session on the server, its token and profile kept. */
    static State.User logIn(String email) {
        String token = AccountRoutes.signIn(state(), email, PASSWORD);
        State.User user = state().findUserByEmail(email);
        UserManagerProvider.getInstance().clearToken(token);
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
