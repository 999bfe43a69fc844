/*
 * Shows two on/off switches for trade confirmation, one for placing orders and one for cancelling
 * them, each bound to a flag in the TradeConfirmSettings singleton. onCreate inflates the layout,
 * builds both rows and then draws each switch from its stored flag. A tap flips the stored flag
 * and redraws only that switch, so the image always follows the saved setting rather than its own
 * last state.
 */
package com.dravadex.pro.ui.main.spot.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;

import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;

import appconfig.ExtraKeys;
import settings.TradeConfirmSettings;

/**
 * 现货交易偏好
 *   两个二态 toggle：TradeConfirmSettings.{placeOrderConfirm / cancelOrderConfirm}
 */
public class BraviBexPreferenceActivity extends BaseActivity {

    public ImageView placeOrderToggle;
    public ImageView cancelOrderToggle;
    public String symbol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityBraviBexPreference);
        // When the launching intent carries no symbol extra, the symbol falls back to sBTCUSDT.
        symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        if (symbol == null) {
            symbol = "sBTCUSDT";
        }
        // initViews must run before the two refresh calls, because they use the toggle fields it
        // assigns.
        initViews();
        refreshPlaceOrderToggle();
        refreshCancelOrderToggle();
    }

    private void initViews() {
        // Both rows reuse the same child ids, so the title and switch are looked up inside each
        // row view rather than on the activity.
        View placeOrderRow = findViewById(ResourceIds.placeOrderConfirmRow);
        ((TextView) placeOrderRow.findViewById(ResourceIds.titleText)).setText(StringRes.placeOrderConfirmTitle);
        placeOrderToggle = placeOrderRow.findViewById(ResourceIds.switchImage);
        placeOrderToggle.setOnClickListener(v -> {
            TradeConfirmSettings.getInstance().setPlaceOrderConfirm(
                    !TradeConfirmSettings.getInstance().isPlaceOrderConfirm());
            refreshPlaceOrderToggle();
        });

        View cancelOrderRow = findViewById(ResourceIds.cancelOrderConfirmRow);
        ((TextView) cancelOrderRow.findViewById(ResourceIds.titleText)).setText(StringRes.cancelOrderConfirmTitle);
        cancelOrderToggle = cancelOrderRow.findViewById(ResourceIds.switchImage);
        cancelOrderToggle.setOnClickListener(v -> {
            TradeConfirmSettings.getInstance().setCancelOrderConfirm(
                    !TradeConfirmSettings.getInstance().isCancelOrderConfirm());
            refreshCancelOrderToggle();
        });
    }

    public void refreshPlaceOrderToggle() {
        boolean on = TradeConfirmSettings.getInstance().isPlaceOrderConfirm();
        placeOrderToggle.setImageResource(on ? DrawableRes.switchOn : DrawableRes.switchOff);
    }

    public void refreshCancelOrderToggle() {
        boolean on = TradeConfirmSettings.getInstance().isCancelOrderConfirm();
        cancelOrderToggle.setImageResource(on ? DrawableRes.switchOn : DrawableRes.switchOff);
    }
}
