/*
 * Relays a tapped row of the confirm dialog's coin popup back to that dialog, applying the coin at
 * that position and then closing the popup.
 */
package app.social2;

import android.view.View;
import android.widget.AdapterView;

public class ConfirmCoinListener implements AdapterView.OnItemClickListener {
    private final SubscribeConfirmDialog dialog;

    public ConfirmCoinListener(SubscribeConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        this.dialog.applyCoin(position);
        this.dialog.coinPopup.dismiss();
    }
}
