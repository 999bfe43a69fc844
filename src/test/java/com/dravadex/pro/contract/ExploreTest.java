package com.dravadex.pro.contract;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.pro.ui.main.contract.module.calculator.CalculatorActivity;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.contract.page.ContractPrefersActivity;
import com.dravadex.pro.ui.main.contract.page.RiskLimitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appconfig.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    void open(Class<? extends Activity> type, Intent intent) {
        try {
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            Perp.await(() -> true);
            System.out.println("OPENED " + type.getSimpleName());
            dump(a.getWindow().getDecorView(), "  ");
        } catch (Throwable t) {
            System.out.println("FAILED " + type.getSimpleName() + ": " + t);
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("org.robolectric") || e.getClassName().startsWith("org.junit")) break;
                System.out.println("    at " + e);
            }
        }
    }

    @Test
    public void explore() {
        Perp.logIn(5000);
        for (Class<? extends Activity> type : java.util.Arrays.asList(CalculatorActivity.class, RiskLimitActivity.class,
                ContractPrefersActivity.class, ContractHistoryActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            intent.putExtra(ExtraKeys.symbol, "BTCUSDT");
            open(type, intent);
        }
    }

    static void dump(View v, String indent) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) System.out.println(indent + v.getClass().getSimpleName() + " " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
    }
}
