/*
 * Posts a video from the social tab. attach() opens the post dialog, switches it to media and
 * hands back a picked file as the system picker's result. It then waits until the upload has a
 * path and the confirm button is enabled. The first test posts with text and checks the server's
 * feed entry, which must have an uploaded stream and the clip's duration. The second checks that
 * after an upload is opened, every connection in the HTTP client's pool is idle.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.social.FileUploader;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.main.social.post.ShowcasePostDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import app.net.DefaultHttpManager;
import okhttp3.ConnectionPool;

import stub.State;

@RunWith(RobolectricTestRunner.class)
public class VideoPostTest {

    /** Opens the post dialog, picks the file in the system picker and waits for its upload. */
    static ShowcasePostDialog attach(SocialTabActivity activity, File file) {
        activity.findViewById(R.id.tv_post).performClick();
        ShowcasePostDialog dialog = SocialTesting.dialog(ShowcasePostDialog.class);
        // The type at index 1 is the image and video choice; the pick view belongs to that mode.
        dialog.selectType("Image / Video", 1, dialog.typeSelect1);
        dialog.imageView.pickView.performClick();
        // Takes the intent the dialog started for a result; answering it with RESULT_OK and the
        // file's URI stands for the user picking that file.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getPath())));
        // Both must hold: the upload path is set and the confirm button is enabled, so confirming
        // will post with the file.
        await(() -> !dialog.imageView.uploadPath.isEmpty() && dialog.confirmButton.isEnabled());
        return dialog;
    }

    @Test(timeout = 120000)
    public void pickedVideoIsStreamedAndPostedWithTheText() throws Exception {
        State.User user = SocialTesting.login(SocialTesting.nick("filmer"));
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        FeedTest.feed(activity);
        // 3 × CHUNK_SIZE / 2 bytes is one and a half chunks, so the upload needs a full chunk and
        // then a half one.
        File mp4 = MediaViewerTest.file("breakout.mp4", new byte[3 * FileUploader.CHUNK_SIZE / 2]);
        // what the device's media metadata reader would find in the clip
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        ShowcasePostDialog dialog = attach(activity, mp4);
        // The picked file is treated as a video.
        assertTrue(dialog.imageView.isVideo);
        // The nanoTime suffix makes the text unique, so the server's feed can be searched for
        // exactly this post.
        String text = "Breakout replay " + System.nanoTime();
        dialog.contentEdit.setText(text);
        dialog.confirmButton.performClick();

        await(() -> FeedTest.serverFeed(user, text) != null);
        JSONObject video = FeedTest.serverFeed(user, text).vids.getJSONObject(0);
        assertTrue(SocialTesting.social().media.get(video.getString("streamId")).uploaded);
        // The 4000 ms from the metadata arrive on the server as 4.0 seconds.
        assertEquals(4.0, video.getDouble("duration"), 1e-9);
    }

    /** The answer that opens the upload carries a body the app never reads; it is closed all the same. */
    @Test(timeout = 120000)
    public void theAnswerThatOpensAnUploadHoldsNoConnection() throws Exception {
        SocialTesting.login(SocialTesting.nick("opener"));
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        FeedTest.feed(activity);
        File mp4 = MediaViewerTest.file("opener.mp4", new byte[1024]);
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        attach(activity, mp4);
        com.dravadex.pro.start.Host.answered();
        ConnectionPool pool = DefaultHttpManager.getInstance(activity).getClient().connectionPool();
        // Equal counts mean no pooled connection is held busy, so the opening answer's body was
        // closed.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }
}
