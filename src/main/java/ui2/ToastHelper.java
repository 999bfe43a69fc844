/*
 * Shows error and info messages as top, full-width toasts whose view is a single shared
 * LSnackbarLayout. init must run first: the show methods read the static context without a null
 * check. Errors are throttled with the same rule as the snackbar builder, using separate counters,
 * while info is not.
 */
package ui2;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;

public class ToastHelper {
    public static Context context;
    /**
     * One layout is reused by every toast; each call rewrites its message and style before
     * showing.
     */
    public static LSnackbarLayout layout;
    public static long lastToastTime = 0L;

    public static int toastCount = 0;

    public static void showErrorResId(@StringRes int resId) {
        showError(context.getResources().getString(resId));
    }


    public static void showError(String msg) {
        if (isThrottled()) {
            return;
        }
        // A fresh Toast is made each time, but it wraps the same layout view.
        Toast toast = new Toast(context);
        if (layout == null) {
            layout = new LSnackbarLayout(context);
        }
        layout.setMessage(msg);
        layout.setStyle(2);
        toast.setView(layout);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.show();

    }

    // 2 秒内频繁调用时跳过本次显示
    public static boolean isThrottled() {
        if (System.currentTimeMillis() - lastToastTime < 2000 && toastCount > 2) {
            toastCount = 0;
            return true;
        } else if (System.currentTimeMillis() - lastToastTime < 2000) {
            toastCount++;
        } else {
            toastCount = 0;
        }


        lastToastTime = System.currentTimeMillis();

        return false;
    }

    /**
     * Replaces the shared layout, so it should run before any show call.
     */
    public static void init(Context context) {
        ToastHelper.context = context;
        layout = new LSnackbarLayout(ToastHelper.context);
    }


    public static void showInfoResId(@StringRes int resId) {
        showInfo(context.getResources().getString(resId));
    }

    /**
     * Same as showError, with style 1 and no throttle.
     */
    public static void showInfo(String msg) {
        Toast toast = new Toast(context);
        if (layout == null) {
            layout = new LSnackbarLayout(context);
        }
        layout.setMessage(msg);
        layout.setStyle(1);
        toast.setView(layout);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);

        toast.show();
    }


}
