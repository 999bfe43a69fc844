/*
 * Handles the result of a feed deletion started from a FeedPostDialog. Failure shows an error bar
 * over the dialog and hides its loading indicator. Success shows a toast, closes the dialog, hides
 * the indicator and reports TRUE with index 0 to the dialog's callback.
 */
package app.moderation;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import app.resources.ResourceIds2;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class DeleteCallback implements RequestCallback<String> {
    public final FeedPostDialog dialog;

    public DeleteCallback(FeedPostDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onError(DravadexException e) {
        DravadexSnackbar.forDialog(dialog).error("Delete Fail.");
        if (FeedPostDialog.getLoadingDialog(dialog) != null) {
            FeedPostDialog.getLoadingDialog(dialog).hide();
        }
    }

    @Override
    public void onSuccess(String data) {
        ToastHelper.showInfoResId(ResourceIds2.delete_success);
        dialog.dismiss();
        if (FeedPostDialog.getLoadingDialog(dialog) != null) {
            FeedPostDialog.getLoadingDialog(dialog).hide();
        }
        if (FeedPostDialog.getCallback(dialog) != null) {
            FeedPostDialog.getCallback(dialog).onResult(Boolean.TRUE, 0);
        }
    }
}
