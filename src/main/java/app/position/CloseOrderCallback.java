package app.position;

import android.view.View;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import app.resources.ResourceIds2;

import ui2.DravadexSnackbar;

/**
 * Outcome of the live-position request started in PositionCardView. Success and error both hide
 * the progress, show a snackbar and dismiss the dialog.
 */
public class CloseOrderCallback implements RequestCallback<Boolean> {

    public final PositionCardView cardView;

    public CloseOrderCallback(PositionCardView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onError(DravadexException e) {
        this.cardView.actionProgress.setVisibility(View.GONE);
        DravadexSnackbar.showError(e.errorMsg);
        this.cardView.dialog.dismiss();
    }

    @Override
    public void onSuccess(Boolean result) {
        this.cardView.actionProgress.setVisibility(View.GONE);
        DravadexSnackbar.showInfoResId(ResourceIds2.requestSuccess);
        this.cardView.dialog.dismiss();
    }
}
