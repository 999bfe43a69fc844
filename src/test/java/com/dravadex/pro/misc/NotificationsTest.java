/*
 * Tests the notifications screen and the resource sync behind it. Stub messages are written into
 * the shared stub state under its lock. templatesLoaded runs the same resource sync as app start
 * and waits for a known template, and page finds a category's list fragment once the pager has
 * created it. The tests check tab titles, message titles built from templates, and that viewing
 * the All list marks inbox messages read. They also cover announcements for an empty inbox and
 * that a bonus config resource lands in prefs, not in the websocket templates.
 */
package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stub.StubServer.obj;

import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.ResourceManager;
import com.dravadex.pro.manager.WSMessageTemplateManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.notification.NotificationTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import androidx.fragment.app.Fragment;
import app.callback.RequestCallback;
import app.message.MessageListFragment;
import app.prefs.PrefsRegistry;
import stub.MiscRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    static List<org.json.JSONObject> inbox(State.User user) {
        // Returns the messages list object the stub holds for this user, so later reads see read
        // flags the app sets through the stub.
        return SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).inbox.get(user.id).messages;
    }

    /** The list page of the category, once the pager has made it. */
    static MessageListFragment page(NotificationTabActivity activity, String category) {
        // A one-element array lets the lambda store what it finds, since a lambda can only capture
        // effectively final locals.
        MessageListFragment[] found = new MessageListFragment[1];
        await(() -> {
            // Rescans the fragment manager on each poll; if more than one fragment matches, the
            // last one in the list is kept.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageListFragment && category.equals(((MessageListFragment) f).category)) {
                    found[0] = (MessageListFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void templatesLoaded() {
        // what the main screen does at start
        ResourceManager.getInstance().syncResources(null);
        // A BonusReceived template being present is taken as the sign that the sync has delivered
        // message templates.
        await(() -> MessageManager.getInstance().hasTemplateOf("BonusReceived"));
    }

    @Test(timeout = 120000)
    public void tabsFromTheConfigListTheMessagesAndMarkThemRead() {
        State.User user = SocialTesting.login(SocialTesting.nick("reader"));
        synchronized (SocialTesting.state()) {
            MiscRoutes.notify(SocialTesting.state(), user, "Trade", "BonusReceived", obj("amount", "12.5", "currency", "USDT"));
        }
        templatesLoaded();
        NotificationTabActivity activity = Robolectric.buildActivity(NotificationTabActivity.class).setup().get();
        await(() -> activity.tabLayout.getTabCount() == 3);
        // Tab 1's custom view must read "Trade", the category the bonus message was sent under.
        assertEquals("Trade", ((TextView) activity.tabLayout.getTabAt(1).getCustomView()).getText().toString());

        MessageListFragment all = page(activity, "All");
        await(() -> all.messages.stream().anyMatch(m -> "Bonus received".equals(m.getTitle())));
        // Every stored inbox message must end with readFlag 1, which is how the stub records that
        // the app marked it read.
        await(() -> inbox(user).stream().allMatch(m -> m.optInt("readFlag") == 1));
    }

    @Test(timeout = 120000)
    public void announcementsShowForAUserWithoutMessages() {
        State.User user = SocialTesting.login(SocialTesting.nick("quiet"));
        synchronized (SocialTesting.state()) {
            // An empty Inbox replaces whatever the account had, so anything the All list shows can
            // only be an announcement.
            SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).inbox.put(user.id, new MiscRoutes.Inbox());
        }
        NotificationTabActivity activity = Robolectric.buildActivity(NotificationTabActivity.class).setup().get();
        MessageListFragment all = page(activity, "All");
        await(() -> all.messages.stream().anyMatch(m -> "New listings".equals(m.getTitle())));
        assertEquals(View.VISIBLE, all.recyclerView.getVisibility());
        // With announcements present, the list is shown and the empty view stays hidden.
        assertEquals(View.GONE, all.emptyView.getVisibility());
    }

    /** A new bonus config is kept for the bonus views, not read as websocket message templates. */
    @Test(timeout = 120000)
    public void bonusConfigIsKeptApartFromMessageTemplates() {
        // The config is keyed "1", the same id that getTemplate is then asked for, so the null
        // check at the end shows the entry was not taken as a template.
        String config = obj("1", obj("bonusType", "FuturesCreditBonus", "displayName", "Credit", "isRecall", true)).toString();
        synchronized (SocialTesting.state()) {
            SocialTesting.state().resources.put("BonusConfig", config);
        }
        try {
            // The callback only sets a flag for the wait. onError leaves it false, so a failed
            // sync never satisfies the wait.
            boolean[] synced = new boolean[1];
            ResourceManager.getInstance().syncResources(new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    synced[0] = true;
                }

                @Override
                public void onError(DravadexException ex) {
                }
            });
            await(() -> synced[0]);
            // The raw body must be stored unchanged under bonus_config_body; the empty default
            // makes a missing entry fail.
            assertEquals(config, PrefsRegistry.getDefaultPrefs().getString("bonus_config_body", ""));
            assertNull(WSMessageTemplateManager.getInstance().getTemplate("1"));
        } finally {
            synchronized (SocialTesting.state()) {
                SocialTesting.state().resources.remove("BonusConfig");
            }
        }
    }
}
