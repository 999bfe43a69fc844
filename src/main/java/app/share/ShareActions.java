package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dravadex.pro.R;

import app.ui.ImageUtils;
import ui2.ToastHelper;

/**
 * The save and share actions of a share card: each captures the card view as an image and saves
 * it to the pictures, then either reports the saved image or hands it to another app.
 */
public class ShareActions {

    public static void saveImage(Context context, View view) {
        String uri = capture(view);
        if (TextUtils.isEmpty(uri)) {
            ToastHelper.showError(context.getString(R.string.share_image_failed));
        } else {
            ToastHelper.showInfo(context.getString(R.string.share_image_saved));
        }
    }

    /** Offers the image to the apps that can receive it, through the system chooser. */
    public static void shareImage(Context context, Dialog dialog, View view) {
        Intent intent = buildSendIntent(context, view);
        if (intent != null) {
            dialog.dismiss();
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_image_title)));
        }
    }

    /** Hands the image straight to the app that handles a sent image. */
    public static void shareImageExternally(Context context, Dialog dialog, View view) {
        Intent intent = buildSendIntent(context, view);
        if (intent != null) {
            dialog.dismiss();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Intent buildSendIntent(Context context, View view) {
        String uri = capture(view);
        if (TextUtils.isEmpty(uri)) {
            ToastHelper.showError(context.getString(R.string.share_image_failed));
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** The saved image's URI string, or "" (or null) when the view could not be saved. */
    private static String capture(View view) {
        Bitmap bitmap = ImageUtils.captureView(view, 1.0f);
        return ImageUtils.saveBitmap(bitmap, "share_" + System.currentTimeMillis());
    }
}
