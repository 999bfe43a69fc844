/*
 * Downloads and saves an image on a new thread, then reports the outcome through a Handler.
 * download stores the context and URL in static fields and starts downloadTask. That task reads
 * the same fields, decodes the stream into the static bitmap, saves it through
 * ImageUtils.saveBitmap and stores a success or failure text. It then signals handler, which shows
 * the text as a snackbar. All state is static and shared, so each call replaces the previous
 * context and URL.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.resources.ResourceIds2;
import ui2.DravadexSnackbar;


import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {
    public static Context context;
    public static Bitmap bitmap;
    public static String imageUrl;
    public static String toastMessage = "";

    public static void download(Context context, String url) {
        ImageDownloader.context = context;
        imageUrl = url;
        new Thread(downloadTask).start();
    }

    public static Context getContext() {
        return context;
    }

    public static String getImageUrl() {
        return imageUrl;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static String getToastMessage() {
        return toastMessage;
    }

    public static void setBitmap(Bitmap bitmap) {
        ImageDownloader.bitmap = bitmap;
    }

    public static void setToastMessage(String message) {
        toastMessage = message;
    }

    public static final Bitmap.Config downloadBitmapConfig = Bitmap.Config.RGB_565;
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    // Downloads the image if a URL is set, saves the current bitmap and posts the result message
    public static Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty or null URL nothing is downloaded, and whatever bitmap was last
                // set is saved instead.
                if (!TextUtils.isEmpty(ImageDownloader.getImageUrl())) {
                    URL url = new URL(ImageDownloader.getImageUrl());
                    InputStream inputStream = url.openStream();
                    // decodeStream gives null when the data is not a decodable image; saveBitmap
                    // then returns an empty string without throwing.
                    ImageDownloader.setBitmap(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                }
                // The file name gets a millisecond timestamp, so repeated saves get different
                // names.
                ImageUtils.saveBitmap(ImageDownloader.getBitmap(), "exampleapp_" + System.currentTimeMillis());
                ImageDownloader.setToastMessage(ImageDownloader.getContext().getString(ResourceIds2.saveImageSuccess));
            } catch (IOException e) {
                ImageDownloader.setToastMessage(ImageDownloader.getContext().getString(ResourceIds2.saveImageFailed));
                e.printStackTrace();
            } catch (Exception ex) {
                ImageDownloader.setToastMessage(ImageDownloader.getContext().getString(ResourceIds2.saveImageFailed));
                ex.printStackTrace();
            }
            // Sent after both the success and the failure paths, so each run shows exactly one
            // snackbar.
            ImageDownloader.getHandler().sendMessage(ImageDownloader.getHandler().obtainMessage());
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * that thread must have one for the message to be delivered.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DravadexSnackbar.showInfo(ImageDownloader.getToastMessage());
        }
    };

    public static Handler getHandler() {
        return handler;
    }
}
