/*
 * Routes a tapped row of the subscription change dialog's coin popup into applyCoin with its
 * position, then closes the popup, which exists whenever this listener fires.
 */
package app.social2;

import android.view.View;
import android.widget.AdapterView;

public class SubscriptionCoinListener implements AdapterView.OnItemClickListener {
    private final SubscriptionChangeDialog dialog;

    public SubscriptionCoinListener(SubscriptionChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        this.dialog.applyCoin(position);
        this.dialog.coinPopup.dismiss();
    }
}
