/*
 * Drives a bottom bar with an alert entry and two buy/sell buttons whose labels depend on spot
 * versus contract. Tapping the entry opens the alert screen for the current symbol when logged in,
 * or the login screen otherwise, and records a click event. Both button taps are forwarded to a
 * listener set from outside.
 */
package app.kline3;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.home.alert.AlertActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

public class BottomAlertView extends BaseItemView {
    public View container;
    public AppCompatButton leftButton;
    public AppCompatButton rightButton;
    /**
     * Set through setSymbol after construction and read only when the entry is tapped, so it is
     * still null if tapped before that.
     */
    public String symbol;
    public View.OnClickListener clickListener;

    public BottomAlertView(Context context, View rootView, boolean spot) {
        super(context, rootView, spot);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public void initViews() {
        container = findView(ResourceIds.alert_entry);
        leftButton = findView(ResourceIds.btn_buy);
        rightButton = findView(ResourceIds.btn_sell);

        // The tag tells the shared click listener which button was pressed.
        leftButton.setTag(1);
        rightButton.setTag(2);
        leftButton.setText(context.getResources().getString(spot ? ResourceIds2.alert_spot_create_buy : ResourceIds2.alert_contract_create_buy));
        rightButton.setText(context.getResources().getString(spot ? ResourceIds2.alert_spot_create_sell : ResourceIds2.alert_contract_create_sell));
    }

    @Override
    public void bindListeners() {
        container.setOnClickListener(v -> {
            // Uses the login state captured at construction, not the state at the time of the tap.
            if (loggedIn) {
                AlertActivity.start(context, symbol, spot);
            } else {
                LoginActivity.startLoginClearTop(context, spot ? 3 : 2);
            }

            PointReporter.getInstance().trackButtonClick((spot ? "spot" : "futures") + "_bottom_alert", spot ? "trade" : "futures");
        });

        // This one shared wrapper reads clickListener at click time, so setClickListener may be
        // called after bindListeners. With no listener set, button taps do nothing.
        View.OnClickListener listener = v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        };
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    @Override
    public void onSetup() {
    }
}
