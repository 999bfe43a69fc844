/*
 * Turns views into bitmaps and saves bitmaps as JPEG at quality 90. saveBitmap chooses between a
 * MediaStore insert under DCIM and a file in the public Pictures folder, based on
 * AppConfig.useMediaStore. After a file save it broadcasts a media scan. Success gives a URI
 * string; failure gives an empty string on the file path and null from the MediaStore path, so
 * callers should check for both.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import base.AppContextHolder;
import app.util.AppConfig;
import app.util.IoUtils;
import logging.AppLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public static Bitmap captureView(View view, float scaleFactor) {
        return captureViewWithBackground(view, false, 0, scaleFactor);
    }

    public static Bitmap captureViewWithBackground(View view, boolean isBackground, int colorForced, float scaleFactor) {
        // An ImageView holding a BitmapDrawable returns that drawable's own bitmap. It is neither
        // scaled nor filled with a background, so scaleFactor and the color are ignored.
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        view.clearFocus();
        // Size is scaled and truncated; a 401 by 300 view at 0.5 gives 200 by 150. A zero-sized
        // result makes createBitmap throw IllegalArgumentException, which is not caught here.
        Bitmap bitmap = createBitmapWithRetry((int) (((float) view.getWidth()) * scaleFactor), (int) (((float) view.getHeight()) * scaleFactor), bitmapConfig, 1);
        if (bitmap != null) {
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.save();
            // The fill comes before scaling, so it covers the whole bitmap, including any area the
            // view leaves transparent.
            if (isBackground) {
                canvas.drawColor(colorForced);
            }
            // Scaling the canvas makes the full-size drawing of the view fit the smaller or larger
            // bitmap.
            canvas.scale(scaleFactor, scaleFactor);
            view.draw(canvas);
            canvas.restore();
            // Detaches the bitmap so the canvas no longer references it.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    // On OutOfMemoryError runs the GC and tries again, at most 'retries' more times
    public static Bitmap createBitmapWithRetry(int width, int height, Bitmap.Config config, int retries) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retries > 0) {
                System.gc();
                // With retries of 1 there are two attempts in all; after the last failure the
                // method returns null.
                return createBitmapWithRetry(width, height, config, retries - 1);
            }
            return null;
        }
    }

    public static String saveBitmap(Bitmap bitmap, String filename) {
        // Null or zero-sized bitmaps are rejected up front with an empty string.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return "";
        if (filename == null) {
            filename = String.valueOf(System.currentTimeMillis());
        }
        try {
            if (AppConfig.useMediaStore) {
                return saveBitmapToGallery(bitmap, filename);
            }
            String path = saveBitmapToFile(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), filename);
            // saveBitmapToFile reports a failed write as an empty string.
            if (path.isEmpty()) return "";
            Uri fromFile = Uri.fromFile(new File(path));
            // The scan broadcast makes the new file visible to gallery apps.
            AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile));
            return fromFile.toString();
        } catch (Exception e) {
            AppLog.withTag("ImageUtil").error(e);
            return "";
        }
    }

    public static String saveBitmapToFile(Bitmap bitmap, String destDir, String filename) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        if (filename == null) {
            filename = String.valueOf(System.currentTimeMillis());
        }
        OutputStream bos = null;
        try {
            File dir = new File(destDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The .jpg suffix is always added. An existing file with the same name is overwritten,
            // because FileOutputStream truncates it.
            File file = new File(destDir + "/" + filename + ".jpg");
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(compressFormat, 90, bos);
            bos.flush();
            return file.getAbsolutePath();
        } catch (Exception eta) {
            AppLog.withTag("ImageUtil").error(eta);
            return "";
        } finally {
            // Runs on success and on failure, so the stream is closed on every path past its
            // creation.
            IoUtils.closeQuietly(bos);
        }
    }

    public static String saveBitmapToGallery(Bitmap bitmap, String filename) {
        ContentResolver cr;
        Uri uri;
        try {
            ContentValues values = new ContentValues();
            // The keys are MediaStore column names given as literals; relative_path puts the image
            // under DCIM.
            values.put("_display_name", filename);
            values.put("relative_path", "DCIM/");
            values.put("mime_type", "image/JPEG");
            cr = AppContextHolder.getContext().getContentResolver();
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI means the provider refused the insert, and the method returns null.
            if (uri == null) return null;
        } catch (Exception e) {
            AppLog.withTag("ImageUtil").error(e);
            return null;
        }
        OutputStream out = null;
        try {
            try {
                out = cr.openOutputStream(uri);
                bitmap.compress(compressFormat, 90, out);
                out.flush();
                out.close();
                // The returned value is the content URI string of the new gallery entry.
                return uri.toString();
            } finally {
                IoUtils.closeQuietly(out);
            }
        } catch (Exception e) {
            AppLog.withTag("ImageUtil").error(e);
            return null;
        }
    }
}
