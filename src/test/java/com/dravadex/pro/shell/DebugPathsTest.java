/*
 * Robolectric tests of the debug-build entry points: hidden taps on the login screen that open the
 * server-environment choice, and a long press on the main screen that opens a browser of recorded
 * socket answers. Before each test the application is flagged debuggable, and after it
 * Host.close() tears down what Host launched. Screens are opened by launching the intent Host
 * reports as started, so each step follows the intent the previous screen issued.
 */
package com.dravadex.pro.shell;

import static com.dravadex.pro.start.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravadex.pro.R;
import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.debug.DebugSelectActivity;
import com.dravadex.pro.ui.debug.UrlDetailActivity;
import com.dravadex.pro.ui.debug.UrlListActivity;
import com.dravadex.pro.ui.login_sign.GuideActivity;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.MainTabActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.websocket.SocketManager;
import appconfig.ExtraKeys;
import logging2.ApiLogger;

@RunWith(RobolectricTestRunner.class)
public class DebugPathsTest {

    @After
    public void close() {
        Host.close();
    }

    @Before
    public void aDebugBuild() {
        // Sets the debuggable flag on the application info, so the app sees a debug build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test(timeout = 120000)
    public void quickTapsOnTheLoginOpenTheEnvironmentChoice() {
        Host.logOut();
        LoginActivity login = Host.launch(LoginActivity.class, null);
        // Six quick taps on the hidden entry start the guide with showSwitchIp set.
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.hiddenEntry).performClick();
        }
        Intent guideIntent = Host.started(GuideActivity.class);
        assertTrue(guideIntent.getBooleanExtra("showSwitchIp", false));

        GuideActivity guide = Host.launch(GuideActivity.class, guideIntent);
        // Picking the third environment closes the guide and starts the main screen on tab 0.
        guide.findViewById(R.id.ipThreeButton).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(0, Host.started(MainTabActivity.class).getIntExtra(ExtraKeys.mainTabIndex, -1));
    }

    @Test(timeout = 120000)
    public void aLongPressOnTheMainScreenOpensTheRecordedSocketAnswers() throws InterruptedException {
        // Reconnects the socket and waits up to 20 seconds until a perp24HTicker answer is
        // recorded, since the list and detail checked later show that record.
        SocketManager.getInstance().reconnect();
        await(20_000, () -> ApiLogger.recordsByHost.containsKey("perp24HTicker"));

        // A finger held still for two seconds in the middle of the main screen.
        MainTabActivity main = Host.launch(MainTabActivity.class, null);
        // Lets 500 ms pass so the decor view has a size before its centre is taken.
        Host.pass(500);
        View screen = main.getWindow().getDecorView();
        float x = screen.getWidth() / 2f;
        float y = screen.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A real two-second sleep between down and up, with event times two seconds apart, so the
        // press is seen as long however the app measures it.
        Thread.sleep(2000);
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, y, 0));
        Intent menuIntent = Host.started(DebugSelectActivity.class);
        assertNotNull(menuIntent);
        DebugSelectActivity menu = Host.launch(DebugSelectActivity.class, menuIntent);
        menu.findViewById(R.id.debugButtonTwo).performClick();

        UrlListActivity list = Host.launch(UrlListActivity.class, Host.started(UrlListActivity.class));
        ListView rows = list.findViewById(R.id.urlListView);
        // The row is found by key, so the test doesn't depend on the order of the recorded hosts.
        int row = list.paramKeys.indexOf("perp24HTicker");
        // The row view is built from the adapter directly, to check its text and pass it to the
        // click.
        TextView text = (TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.itemText);
        assertEquals("perp24HTicker", text.getText().toString());
        // The row index is also passed as the item id.
        rows.performItemClick(text, row, row);

        Intent detailIntent = Host.started(UrlDetailActivity.class);
        assertNotNull(detailIntent);
        UrlDetailActivity detail = Host.launch(UrlDetailActivity.class, detailIntent);
        String shown = ((TextView) detail.findViewById(R.id.urlDetailText)).getText().toString();
        // The detail text starts with the key and holds the recorded JSON, shown by its lastPrice
        // field.
        assertTrue(shown.startsWith("perp24HTicker"));
        assertTrue(shown.contains("\"lastPrice\""));
    }
}
