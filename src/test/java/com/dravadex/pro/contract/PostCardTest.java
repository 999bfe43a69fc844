/*
 * Drives the post-to-feed flow end to end under Robolectric. A content provider registered under
 * the "media" authority backs the image the app saves, writing it to a cache file the app can
 * later query by path. The test logs in, marks the user as a creator, opens a market long and
 * opens the position row's share card. It taps ll_post both before and after entering the text. It
 * then polls the stub server's social state until the newest feed entry is the user's and checks
 * its text and single image. The provider and storage permissions must be set up before the share,
 * or the card's image cannot be saved.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.ui.main.contract.module.position.PositionModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.resources.ResourceIds;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

    /**
     * The device's media store (Robolectric has none): an inserted image is a file in the cache
     * folder, written through the resolver's stream (a ParcelFileDescriptor can't be closed here).
     */
    public static class MediaStoreProvider extends ContentProvider {
        File file(Uri uri) {
            // Maps an item URI to a cache file by its last segment, so the id returned by insert
            // and a later query on the same URI name one file; an id of 42 gives media-42.jpg.
            return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg");
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The nanosecond clock gives each insert its own numeric id in practice, and the digit
            // check in query depends on that segment being all digits.
            Uri item = ContentUris.withAppendedId(uri, System.nanoTime());
            // Robolectric's shadow resolver answers openOutputStream on this item from the
            // supplier, so whatever the app writes ends up in the mapped cache file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file(item));
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so the failure is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection gets a single _data column, which is enough for code that asks
            // only for the file path.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{"_data"} : projection);
            // Only item URIs that end in an id get a row; a query on the collection URI returns an
            // empty cursor.
            if (uri.getLastPathSegment().matches("\\d+")) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Only the _data column carries a value, the absolute cache path; any other
                    // requested column is null.
                    row[i] = "_data".equals(cursor.getColumnName(i)) ? file(uri).getAbsolutePath() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A creator posts a position's card with a text: the image is uploaded and the post is on the feed. */
    @Test(timeout = 120000)
    public void postAPositionCardToTheFeed() {
        // Registered before the share so that the app's insert resolves to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Without these grants the app's storage permission checks would refuse to save the card
        // image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        State.User user = Perp.logIn(5000);
        SocialManager.getInstance().setCreator(true);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        PositionModule positions = Perp.positionsTab();

        Perp.click(Perp.row(positions.recyclerView, 0).findViewById(ResourceIds.btn_share));
        Dialog card = Perp.dialog();
        Perp.click(card.findViewById(ResourceIds.ll_post));
        ((EditText) card.findViewById(ResourceIds.et_content)).setText("My long");
        Perp.click(card.findViewById(ResourceIds.ll_post));

        SocialRoutes.Social social = SocialRoutes.Social.of(Perp.state());
        // The newest entry is matched on the author as well, because the shared stub state may
        // already hold other users' feeds.
        Perp.await(() -> !social.feeds.isEmpty() && social.feeds.get(social.feeds.size() - 1).authorId == user.id);
        SocialRoutes.Feed feed = social.feeds.get(social.feeds.size() - 1);
        assertEquals("My long", feed.text);
        assertEquals(1, feed.imgs.length());
        // A successful post also dismisses the card.
        Perp.await(() -> !card.isShowing());
    }
}
