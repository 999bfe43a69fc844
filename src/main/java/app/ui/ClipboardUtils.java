/*
 * Puts text on the system clipboard as an unlabeled plain-text clip and shows a copied snackbar.
 * Empty or null text is not checked.
 */
package app.ui;

import android.content.ClipData;
import android.content.Context;

import app.resources.ResourceIds2;
import ui2.DravadexSnackbar;

public class ClipboardUtils {
    public static void copyText(Context context, CharSequence text) {
        ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        DravadexSnackbar.showInfoResId(ResourceIds2.copied);
    }
}
