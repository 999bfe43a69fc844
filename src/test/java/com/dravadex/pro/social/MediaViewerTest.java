/*
 * Tests the media path outside the feed list. An image uploaded through UserProfileManager is
 * shown and saved by ImageShowActivity. A video uploaded in chunks by SocialManager opens in the
 * player activity, and PlayManager clears an old video cache. Each upload reports back through a
 * callback that stores a value in an AtomicReference, and the test polls that reference with
 * await.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dravadex.player.DravadexPlayerActivity;
import com.dravadex.pro.common.util.ImageShowActivity;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.social.FileUploader;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.social.SocialTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.RequestCallback;
import app.resources.ResourceIds2;
import media.MediaItem;
import player.PlayManager;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {

    /**
     * Writes the given bytes to a file of that name in the app's cache directory, replacing any
     * file already there, and returns it.
     */
    static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test(timeout = 120000)
    public void uploadedImageOpensInTheImageViewerAndIsSaved() throws Exception {
        SocialTesting.login(SocialTesting.nick("viewer"));
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chart.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<String> imageId = new AtomicReference<>();
        // Uploads under the "SocialFeed" category. The error callback records nothing, so a failed
        // upload shows up only as the await below timing out.
        UserProfileManager.getInstance().uploadImage(png.getPath(), "SocialFeed", new RequestCallback<String>() {
            @Override
            public void onSuccess(String id) {
                imageId.set(id);
            }

            @Override
            public void onError(DravadexException e) {
            }
        });
        await(() -> imageId.get() != null);
        // The viewer receives the server's media file URL for the returned id, the same path the
        // app would use to fetch it.
        String url = StubServer.shared().httpUrl() + "/service-content/media/file/" + imageId.get();
        assertEquals(png.length(), SocialTesting.social().media.get(imageId.get()).length);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class).putExtra("imageUrl", url);
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        // the save button downloads the image shown (storage needs no grant on SDK 33+) and says so
        activity.saveButton.performClick();
        String saved = activity.getString(ResourceIds2.saveImageSuccess);
        await(() -> saved.equals(SocialTesting.snackbar()));
    }

    @Test(timeout = 120000)
    public void uploadedVideoPlaysFullScreen() throws Exception {
        SocialTesting.login(SocialTesting.nick("filmer"));
        MediaItem video = new MediaItem();
        // One and a half chunks of zero bytes, so the upload takes two chunks and the second is
        // partial.
        video.path = file("clip.mp4", new byte[3 * FileUploader.CHUNK_SIZE / 2]).getPath();
        video.name = "clip.mp4";
        video.mimeType = "video/mp4";
        // The size is set to the same byte count as the file, so it agrees with what is read from
        // disk.
        video.size = 3 * FileUploader.CHUNK_SIZE / 2;
        video.duration = 2500;
        AtomicReference<String> location = new AtomicReference<>();
        SocialManager.getInstance().uploadStream(RuntimeEnvironment.getApplication(), video, new FileUploader.UploadListener() {
            @Override
            public void onProgress(long sent, long total) {
            }

            @Override
            public void onComplete(String fileUuid, String fileUrl) {
                location.set(fileUrl);
            }

            @Override
            public void onFailure(DravadexException exception) {
            }
        });
        await(() -> location.get() != null);

        SocialTabActivity host = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        // launch only asks the host to start the player. The started intent is taken from the
        // shadow and the player is built from it.
        DravadexPlayerActivity.launch(host, location.get(), false);
        Intent started = shadowOf(host).getNextStartedActivity();
        DravadexPlayerActivity player = Robolectric.buildActivity(DravadexPlayerActivity.class, started).setup().get();
        // The player's manager is expected to be playing the URL that the upload returned.
        assertEquals(location.get(), PlayManager.getInstance().currentUrl);
        player.backButton.performClick();
        // Pressing back is expected to finish the player with result code 89.
        assertEquals(89, shadowOf(player).getResultCode());
    }

    @Test(timeout = 120000)
    public void aVideoCacheOlderThanSixHoursIsRemovedWithItsFolders() throws Exception {
        // A cache folder under files/video_player whose name matches the pattern the player cache
        // is looked up by.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video_player/video_player_cache1");
        File chunk = new File(old, "0/1.0.0.v3.exo");
        chunk.getParentFile().mkdirs();
        // Puts an empty chunk file two levels down, so removing the folder also has to remove its
        // subfolders and files.
        new FileOutputStream(chunk).close();
        // Dates the folder, not the file, to seven hours ago, past the six-hour limit the test
        // name gives.
        old.setLastModified(System.currentTimeMillis() - 7 * 3600_000L);
        // as each player view makes its own
        new PlayManager();
        await(() -> !old.exists());
    }
}
