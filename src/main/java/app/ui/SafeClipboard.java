/*
 * Copies text to the clipboard with the label text and shows a copied snackbar, but only when the
 * text is non-null and non-empty; otherwise it does nothing.
 */
package app.ui;

import android.content.ClipData;
import android.content.Context;

import app.resources.ResourceIds2;
import ui2.DravadexSnackbar;

public class SafeClipboard {
    public static void copyNonEmpty(Context context, CharSequence sequence) {
        if (sequence != null && sequence.length() != 0) {
            ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", sequence));
            DravadexSnackbar.showInfoResId(ResourceIds2.copied);
        }
    }
}
