/*
 * Robolectric tests of what the main screen does at start: the update prompt, resource sync and
 * the web token. start() launches MainTabActivity and lets 500 ms pass, and shown() finds a
 * showing dialog of a type; NoticesTest uses both. Tests that change stub content or resources
 * restore them in finally, because the stub state outlives a single test.
 */
package com.dravadex.pro.shell;

import static com.dravadex.pro.start.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.web.WebManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import alert.UserManagerProvider;
import app.prefs.PrefsRegistry;
import dialog.MessageDialog;
import errors.ErrorCodes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void close() {
        Host.close();
    }

    static MainTabActivity start() {
        MainTabActivity main = Host.launch(MainTabActivity.class, null);
        Host.pass(500);
        return main;
    }

    /**
     * Returns the first shown dialog of that type that is still showing, or null if none is.
     */
    static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    @Test(timeout = 120000)
    public void theUpdatePromptShowsOnlyForANewerRelease() {
        // Resets the stored update-prompt value to 0 before the first start.
        PrefsRegistry.getDefaultPrefs().putInt("show_version_update", 0);
        start();
        // After the start's requests are answered and a further second, the default release
        // content gives no prompt.
        Host.answered();
        Host.pass(1000);
        assertNull(shown(MessageDialog.class));

        // Saves the current content supplier so finally can put it back.
        Supplier<JSONArray> current = Host.state().content.get("APP_RELEASE_PRO");
        // A single Android row with version 4.1.0, newer than the running app according to the
        // test.
        JSONArray rows = new JSONArray(java.util.List.of(StubServer.obj("platform", "Android", "contentType", "Text",
                "version", "4.1.0", "force", 0, "title", "", "desc", "Faster charts.", "link", "https://prod.example/app")));
        Host.state().content.put("APP_RELEASE_PRO", () -> rows);
        try {
            start();
            await(() -> shown(MessageDialog.class) != null);
            // The release's desc becomes the prompt text, and its version appears in the title.
            assertEquals("Faster charts.", shown(MessageDialog.class).params.content);
            assertTrue(shown(MessageDialog.class).params.title.contains("4.1.0"));
        } finally {
            Host.state().content.put("APP_RELEASE_PRO", current);
        }
    }

    @Test(timeout = 120000)
    public void theNewestReleaseIsOfferedAndKeepsAnOlderForcedUpdate() {
        Supplier<JSONArray> current = Host.state().content.get("APP_RELEASE_PRO");
        // Two rows: 4.9.0 forced and 4.10.0 not forced; a string compare would rank 4.9.0 higher,
        // so the expected 4.10.0 title needs a numeric version compare.
        JSONArray rows = new JSONArray(java.util.List.of(
                StubServer.obj("platform", "Android", "contentType", "Text", "version", "4.9.0", "force", 1,
                        "title", "", "desc", "Security fix.", "link", "https://prod.example/app"),
                StubServer.obj("platform", "Android", "contentType", "Text", "version", "4.10.0", "force", 0,
                        "title", "", "desc", "Faster charts.", "link", "https://prod.example/app")));
        Host.state().content.put("APP_RELEASE_PRO", () -> rows);
        try {
            start();
            await(() -> shown(MessageDialog.class) != null);
            assertTrue(shown(MessageDialog.class).params.title.contains("4.10.0"));
            // The buttons are hidden, which the test takes as the older forced update carrying
            // over to the newer offer.
            assertTrue(shown(MessageDialog.class).params.hideButtons);
        } finally {
            Host.state().content.put("APP_RELEASE_PRO", current);
        }
    }

    @Test(timeout = 120000)
    public void theServerResourcesAreSynced() {
        String before = Host.state().resources.get("ErrorCode");
        synchronized (Host.state()) {
            // Inserts code 10777 as the first key by replacing the opening brace of the JSON
            // object.
            Host.state().resources.put("ErrorCode", before.replaceFirst("\\{", "{\"10777\":\"Try again later.\","));
        }
        try {
            // Clears the stored version so the start has to fetch the error codes again.
            PrefsRegistry.getDefaultPrefs().putString("error_code_version", "");
            start();
            await(() -> "Try again later.".equals(ErrorCodes.getErrorMessage(10777)));
            // A version is stored once the sync completes.
            assertFalse(PrefsRegistry.getDefaultPrefs().getString("error_code_version", "").isEmpty());
        } finally {
            Host.state().resources.put("ErrorCode", before);
        }
    }

    @Test(timeout = 120000)
    public void theWebTokenIsRefreshedForTheUser() {
        State.User user = Host.logIn("web");
        start();
        await(() -> {
            // The web manager's token must map, on the stub, to the logged-in user.
            State.User owner = Host.state().userForToken(WebManager.getInstance().getToken());
            return owner != null && owner.id == user.id;
        });
        // The web token is a separate one, not the login token reused.
        assertNotEquals(UserManagerProvider.getInstance().getToken(), WebManager.getInstance().getToken());
    }
}
