/*
 * Robolectric tests of the creator tab in settings, with helpers that ChannelAdminTest also uses.
 * creatorTab opens settings at index 4 and returns its creator fragment. text reads an app string,
 * and tap clicks a visible entry past its double-tap guard and launches the screen whose intent
 * the click recorded. The tests cover applying to be a creator, an approved creator starting a
 * paid channel through the RalviRa dialog, and editing a channel name whose saved URL is spelled
 * in lower case.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.setting.creator.CreatorTabFragment;
import com.dravadex.pro.ui.setting.creator.page.ApplyCreatorActivity;
import com.dravadex.pro.ui.setting.creator.page.StartChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ralvira.RalviRaDialog;
import resources.Strings;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class CreatorSettingsTest {

    static CreatorTabFragment creatorTab() {
        return SettingsTest.open(4).creatorFragment;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps an entry of the tab, which a user sees there, and gives the screen that it opens. */
    static <T extends Activity> T tap(View entry, Class<T> type) {
        // A hidden entry fails here instead of being clicked.
        assertTrue(entry.isShown());
        SocialTesting.pass(400); // past the entries' double-tap guard
        entry.performClick();
        // The click only records an intent, and a null intent means the entry opened nothing of
        // that type.
        Intent intent = Host.started(type);
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test(timeout = 120000)
    public void applicationWaitsForReview() {
        State.User user = SocialTesting.login(SocialTesting.nick("applicant"));
        CreatorTabFragment tab = creatorTab();
        // Before applying, the status reads check_apply2.
        await(() -> text(Strings.check_apply2).equals(tab.statusText.getText().toString()));

        ApplyCreatorActivity apply = tap(tab.actionButton, ApplyCreatorActivity.class);
        apply.nameInput.setText("Chart School");
        apply.extraInput.setText("Daily levels for beginners");
        apply.submitButton.performClick();
        await(apply::isFinishing);
        // The submitted application is stored on the server as "Pending".
        assertEquals("Pending", SocialTesting.social().profile(user).creatorStatus);

        // A freshly opened tab should read the waiting-for-review status.
        CreatorTabFragment again = creatorTab();
        await(() -> text(Strings.watting_creator_apply).equals(again.statusText.getText().toString()));
    }

    @Test(timeout = 120000)
    public void approvedCreatorStartsAPaidChannel() {
        State.User user = SocialTesting.login(SocialTesting.nick("approved"));
        synchronized (SocialTesting.state()) {
            // The user is approved directly in the stub state, so the tab opens at the creator
            // title.
            SocialTesting.social().approve(user);
        }
        CreatorTabFragment tab = creatorTab();
        await(() -> text(Strings.creator_title).equals(tab.statusText.getText().toString()));
        StartChannelActivity start = tap(tab.startChannelButton, StartChannelActivity.class);
        // Marking the channel as paid makes the submit open the RalviRa dialog for price and days.
        start.setFree(false);
        start.nameInput.setText("Paid_Desk");
        start.submitButton.performClick();
        RalviRaDialog paid = SocialTesting.dialog(RalviRaDialog.class);
        // Amount 5 and 15 days are expected back as amount 5 and paidOutDate 15, with interval
        // PerMonth, which no input here sets.
        paid.amountInput.setTextValue(5);
        paid.dayInput.setTextValue(15);
        paid.submitButton.performClick();

        // Both the channel's presence and its paid type are polled, since the channel can appear
        // before the type is set.
        await(() -> SocialTesting.social().profile(user).channel != null
                && "RalviRa".equals(SocialTesting.social().profile(user).channel.subscribeType));
        SocialRoutes.Channel channel = SocialTesting.social().profile(user).channel;
        assertEquals("Paid_Desk", channel.name);
        assertEquals(5, channel.amount, 0);
        assertEquals("PerMonth", channel.paymentInterval);
        assertEquals(15, channel.paidOutDate);
        await(start::isFinishing);
    }

    /** The saved URL need not hold the name as typed (here it is lower case): the tab opens and the name can be edited. */
    @Test(timeout = 120000)
    public void channelNameIsEditedWhenTheUrlSpellsItOtherwise() {
        State.User user = SocialTesting.login(SocialTesting.nick("desk"));
        synchronized (SocialTesting.state()) {
            // The saved URL differs from the name only in case.
            SocialTesting.social().openChannel(user, "Chart_Desk").url = "chart_desk";
        }
        CreatorTabFragment tab = creatorTab();
        await(() -> "Chart_Desk".equals(tab.channelNameInput.getText().toString()));
        assertEquals("chart_desk", tab.channelUrlText.getText().toString());

        tab.channelNameInput.setText("Chart_Room");
        // Changing the name must enable saving.
        assertTrue(tab.saveButton.isEnabled());
    }
}
