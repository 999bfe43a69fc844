/*
 * Lets a WebView page's file input either pick existing files or capture a new photo or video with
 * the camera. onShowFileChooser saves the page's callback, creates FileProvider URIs for camera
 * output when the accepted types allow image or video, and starts a system chooser that puts the
 * camera intents next to the document picker. The hosting activity must pass its activity results
 * to handleActivityResult. That method recognises request code 65537, prefers a captured file that
 * has content over the picker's data, and then answers the saved callback. filePathCallback and
 * the two capture URIs carry state from the first call to the second, so only one request can be
 * pending at a time.
 */
package com.dravadex.pro.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.AppLog;
import logging.Logger;

public class ActivityFileChooserChromeClient extends WebChromeClient {
    public static final boolean DEBUG_LOG = WebViewActivity.DEBUG;
    public final WebViewActivity activity;
    /**
     * Holds the page's callback between onShowFileChooser and handleActivityResult, and is cleared
     * once it has been given a value.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * These are the content URIs the camera apps write to. Both are reset on every chooser request
     * so that a file from an earlier request is not taken as the new capture.
     */
    public Uri captureImageUri;
    public Uri captureVideoUri;

    public ActivityFileChooserChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (DEBUG_LOG) {
            getLogger().debug("onProgressChanged newProgress: %s", newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (DEBUG_LOG) {
            getLogger().debug("onReceivedTitle title: %s", title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (DEBUG_LOG) {
            getLogger().debug("onShowFileChooser");
        }

        // Any exception while building the chooser is logged and false is returned, which tells
        // the WebView that no chooser was shown.
        try {
            // Double check that we don't have any existing callbacks
            if (this.filePathCallback != null) {
                // Giving the older callback null ends its request as cancelled before it is
                // replaced, so the page is not left waiting on it.
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathCallback = filePathCallback;

            String[] acceptTypes = readAcceptTypes(fileChooserParams);

            List<Intent> intentList = new ArrayList<Intent>();

            captureImageUri = null;
            captureVideoUri = null;

            if (acceptsImageType(acceptTypes)) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureImageUri = createCaptureUri(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
                intentList.add(captureIntent);
            }
            if (acceptsVideoType(acceptTypes)) {
                Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                captureVideoUri = createCaptureUri(MediaStore.ACTION_VIDEO_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureVideoUri);
                intentList.add(captureIntent);
            }

            // The page's multiple flag becomes EXTRA_ALLOW_MULTIPLE on the picker intent, so the
            // picker may return several items as clip data.
            boolean allowMultipleFiles = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
            Intent fileChooserIntent = fileChooserParams.createIntent();
            fileChooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultipleFiles);

            Intent[] cameraIntents = intentList.toArray(new Intent[intentList.size()]);

            // The chooser uses the picker as its main target and lists the camera intents as extra
            // entries alongside it.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);

            // handleActivityResult accepts only this request code, so the two numbers must stay
            // equal.
            activity.startActivityForResult(chooserIntent, 65537);

            return true;
        } catch (Exception e) {
            getLogger().errorWith(e, "onShowFileChooser error");
        }
        return false;
    }

    /**
     * The name joins the prefix, an underscore and a timestamp to the second. createTempFile adds
     * a unique part before the extension, so two captures in the same second still get separate
     * files. The empty file is created in the app's external files directory.
     */
    public final File createCaptureFile(String filenamePrefix, String extension) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = filenamePrefix + "_" + timeStamp;
        return File.createTempFile(imageFileName, extension, activity.getExternalFilesDir(null));
    }

    /**
     * Reads the SIZE column from the provider's first row. A camera app that is backed out of
     * leaves the pre-created file empty, so a size of 0 is how handleActivityResult tells an
     * unused capture file from a real one.
     */
    public final long getFileSize(Uri imageUri) {
        Cursor returnCursor = activity.getContentResolver().query(imageUri, null, null, null, null);
        try {
            returnCursor.moveToFirst();
            return returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
        } finally {
            returnCursor.close();
        }
    }

    /**
     * The capture action chooses the prefix and extension, and any other action leaves both empty.
     * The method returns null if the temp file cannot be created.
     */
    public final Uri createCaptureUri(String captureAction) {
        String filenamePrefix = "";
        String fileExtension = "";
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(captureAction)) {
            filenamePrefix = "image-";
            fileExtension = ".jpg";
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(captureAction)) {
            filenamePrefix = "video-";
            fileExtension = ".mp4";
        }

        try {
            String packageName = activity.getPackageName();
            File captureFile = createCaptureFile(filenamePrefix, fileExtension);
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // declared by the app whose paths cover the external files directory, or getUriForFile
            // throws.
            return FileProvider.getUriForFile(activity, packageName + ".fileprovider", captureFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String[] readAcceptTypes(FileChooserParams fileChooserParams) {
        return fileChooserParams.getAcceptTypes();
    }

    public final Boolean isEmptyAcceptTypes(String[] acceptTypes) {
        return (acceptTypes.length == 0) || (acceptTypes.length == 1 && acceptTypes[0].length() == 0);
    }

    public final Boolean acceptsImageType(String[] acceptTypes) {
        return isEmptyAcceptTypes(acceptTypes) || containsType(acceptTypes, "image");
    }

    public final Boolean acceptsVideoType(String[] acceptTypes) {
        return isEmptyAcceptTypes(acceptTypes) || containsType(acceptTypes, "video");
    }

    public final Boolean containsType(String[] acceptTypes, String mimeType) {
        for (String acceptType : acceptTypes) {
            if (acceptType.contains(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single pick arrives as the intent's data URI and is returned on its own. A multiple pick
     * arrives as clip data, with one URI per item. The result is null when the intent has neither.
     */
    public final Uri[] parseResultUris(Intent intent) {
        if (intent.getData() != null) {
            String dataString = intent.getDataString();
            if (dataString != null) {
                return new Uri[]{Uri.parse(dataString)};
            }
        }
        if (intent.getClipData() != null) {
            final int numSelectedFiles = intent.getClipData().getItemCount();
            Uri[] result = new Uri[numSelectedFiles];
            for (int i = 0; i < numSelectedFiles; i++) {
                result[i] = intent.getClipData().getItemAt(i).getUri();
            }
            return result;
        }
        return null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (DEBUG_LOG) {
            getLogger().debug("handleResult");
        }
        // Results for other requests belong to the activity, and returning false leaves them for
        // it to handle.
        if (requestCode != 65537) {
            return false;
        }

        try {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A capture counts only if its file has content, and otherwise the picker's intent
                // supplies the result. The image file is checked first, so if both files are
                // non-empty only the image is returned.
                if (captureImageUri != null && getFileSize(captureImageUri) > 0) {
                    results = new Uri[]{captureImageUri};
                } else if (captureVideoUri != null && getFileSize(captureVideoUri) > 0) {
                    results = new Uri[]{captureVideoUri};
                } else {
                    if (intent != null) {
                        results = parseResultUris(intent);
                    }
                }
            }
            // Any result code other than RESULT_OK leaves results null, which the page treats as a
            // cancelled selection. Clearing the field afterwards stops a later request from
            // answering this callback a second time.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
            return true;
        } catch (Exception e) {
            getLogger().errorWith(e, "handleResult error");
        }
        return false;
    }

    public final Logger getLogger() {
        return AppLog.withTag("WebViewActivity_CustomWebChromeClient");
    }
}
