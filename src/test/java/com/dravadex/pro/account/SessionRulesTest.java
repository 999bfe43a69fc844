/*
 * Checks that once the server no longer knows the app's session, the next user info request logs
 * the app out and resets the kept user id to 0.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alert.UserManagerProvider;

/** JsonResponseCallback's session rules: an ended session (401 / 39991) logs the app out. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @Test(timeout = 120000)
    public void endedSessionLogsTheAppOut() {
        Ui.logIn(Ui.email("ended"));
        String token = UserManagerProvider.getInstance().getToken();
        // The state is changed under its own lock, the same one Ui.await holds while it checks
        // conditions.
        synchronized (Ui.state()) {
            Ui.state().closeSession(token);
        }
        // This user info request is the one that meets the closed session.
        UserManagerProvider.getInstance().getUserInfo(null);
        await(() -> !UserManagerProvider.getInstance().isLoggedIn());
        assertEquals(0, UserManagerProvider.getInstance().getUserStateInfo().userId);
    }
}
