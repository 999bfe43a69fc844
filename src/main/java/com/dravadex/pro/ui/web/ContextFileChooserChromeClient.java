/*
 * Handles a WebView file input by offering the device's document picker together with photo and
 * video capture, then returning the chosen or captured URIs to the page. onShowFileChooser saves
 * the page's callback and creates capture files ahead of time as FileProvider URIs. Later,
 * handleActivityResult takes the result for request code 65537 and answers the saved callback. The
 * two calls share filePathCallback and both capture URIs, so they have to alternate, with one
 * request at a time.
 */
package com.dravadex.pro.ui.web;

import android.app.Activity;
import android.content.Context;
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

/**
 * Same chooser logic as the activity variant. The Context gives the content resolver, the files
 * directory and the package name, and starts the chooser, so it must be an Activity that forwards
 * the chooser's result to handleActivityResult.
 */
public class ContextFileChooserChromeClient extends WebChromeClient {
    public static final boolean DEBUG_LOG = WebViewActivity.DEBUG;
    public final Context context;
    /**
     * This is the callback of the request that is currently open. It is set by onShowFileChooser
     * and set back to null after handleActivityResult has delivered to it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * These are the target URIs for camera output, cleared at the start of every request so that a
     * file left over from an earlier capture cannot be returned.
     */
    public Uri captureImageUri;
    public Uri captureVideoUri;

    public ContextFileChooserChromeClient(Context context) {
        this.context = context;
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

        // A failure anywhere in building the chooser, including the Activity cast below, is logged
        // and turns into a false return, so the WebView knows no chooser is open.
        try {
            // Double check that we don't have any existing callbacks
            if (this.filePathCallback != null) {
                // A request still waiting is closed with null before its callback is overwritten,
                // so the page sees it as cancelled instead of never getting an answer.
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathCallback = filePathCallback;

            String[] acceptTypes = readAcceptTypes(fileChooserParams);

            List<Intent> intentList = new ArrayList<Intent>();

            captureImageUri = null;
            captureVideoUri = null;

            // The camera entries depend on the accept types. For {"video/mp4"} only video capture
            // is offered, and for no filter both image and video capture are offered, each writing
            // to its own new file.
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

            // MODE_OPEN_MULTIPLE from the page is passed on as EXTRA_ALLOW_MULTIPLE, which lets
            // the picker reply with clip data holding several URIs.
            boolean allowMultipleFiles = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
            Intent fileChooserIntent = fileChooserParams.createIntent();
            fileChooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultipleFiles);

            Intent[] cameraIntents = intentList.toArray(new Intent[intentList.size()]);

            // The system chooser wraps the picker intent and places the camera intents beside it
            // as initial choices.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);

            // Must match the request code that handleActivityResult checks.
            ((Activity) context).startActivityForResult(chooserIntent, 65537);

            return true;
        } catch (Exception e) {
            getLogger().errorWith(e, "onShowFileChooser error");
        }
        return false;
    }

    /**
     * The prefix, an underscore and a timestamp to the second form the name stem. createTempFile
     * appends a unique part and the extension, so captures made in the same second do not collide.
     * The file starts empty under the context's external files directory.
     */
    public final File createCaptureFile(String filenamePrefix, String extension) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = filenamePrefix + "_" + timeStamp;
        return File.createTempFile(imageFileName, extension, context.getExternalFilesDir(null));
    }

    /**
     * Returns the provider's SIZE value for the URI. The capture file is created before the camera
     * runs, so it stays at 0 bytes unless the camera actually wrote to it.
     */
    public final long getFileSize(Uri imageUri) {
        Cursor returnCursor = context.getContentResolver().query(imageUri, null, null, null, null);
        try {
            returnCursor.moveToFirst();
            return returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
        } finally {
            returnCursor.close();
        }
    }

    /**
     * Only the two capture actions set a prefix and extension, and any other action leaves both
     * empty. The method returns null when creating the file throws IOException.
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
            String packageName = context.getPackageName();
            File captureFile = createCaptureFile(filenamePrefix, fileExtension);
            // The provider authority is built as package name plus ".fileprovider" and has to
            // match the app's declared FileProvider, whose paths must include the external files
            // directory, or getUriForFile throws.
            return FileProvider.getUriForFile(context, packageName + ".fileprovider", captureFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String[] readAcceptTypes(FileChooserParams fileChooserParams) {
        return fileChooserParams.getAcceptTypes();
    }

    /**
     * No accept attribute reaches here as either a zero-length array or a single empty string, and
     * both count as empty, meaning every type is accepted.
     */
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
     * The data URI, when present, is a single selection and is returned alone. Otherwise each clip
     * data item adds one URI, keeping its order. The method returns null if the intent carries
     * neither.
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
        // Other request codes are not this client's, and returning false lets the caller pass them
        // elsewhere.
        if (requestCode != 65537) {
            return false;
        }

        try {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A non-empty capture file wins over anything in the intent, and the image file is
                // tried before the video file. Only when neither has content are the picker's URIs
                // used.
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
            // When the result is not RESULT_OK, results is still null here, and the page gets that
            // as a cancelled pick. Setting the field to null afterwards keeps a later request from
            // calling this callback again.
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
