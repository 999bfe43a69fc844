/*
 * One test in which a picked PNG is uploaded and posted with text. It writes a small image to the
 * cache, attaches it through the dialog path shared with VideoPostTest.attach, and posts it. It
 * then checks that the server holds the same number of bytes under the post's image id and that
 * the feed row shows one image. NATIVE graphics mode makes Bitmap.compress write an encoded PNG
 * rather than an empty stream.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.main.social.post.ShowcasePostDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.comments.SocialFeedFragment;
import stub.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePostTest {

    @Test(timeout = 120000)
    public void pickedImageIsUploadedAndPostedWithTheText() throws Exception {
        State.User user = SocialTesting.login(SocialTesting.nick("shooter"));
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        SocialFeedFragment page = FeedTest.feed(activity);
        File png = new File(activity.getCacheDir(), "setup.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 ARGB bitmap at quality 100. PNG is lossless, so the quality value has no
            // effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShowcasePostDialog dialog = VideoPostTest.attach(activity, png);
        String text = "Setup on the 4h chart " + System.nanoTime();
        dialog.contentEdit.setText(text);
        dialog.confirmButton.performClick();

        await(() -> FeedTest.serverFeed(user, text) != null);
        // The post's imgs array holds the uploaded image's id, which is the key of the server's
        // media map.
        JSONObject image = FeedTest.serverFeed(user, text).imgs.getJSONObject(0);
        // Compares the size of the file on disk with the stored media's byte count. Equal sizes
        // show the whole file was uploaded.
        assertEquals(png.length(), SocialTesting.social().media.get(image.getString("imageId")).length);
        await(() -> text.equals(page.feeds.get(0).getContent().getText()));
        // The first row's content is expected to carry exactly one image.
        assertEquals(1, page.feeds.get(0).getContent().getImgs().size());
    }
}
