/*
 * Shows a dropdown menu of chart settings in which each option flips a TradePreferences flag,
 * reports an action code to the listener, and dismisses the popup. The check icons are filled from
 * the preferences once, while the views are built. Classical mode hides the first two options and
 * changes which order preference is read and toggled. showBelow dims the host window and the
 * dismiss override restores it.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.resources.ResourceIdsE;

import app.util.DisplayUtils;
import app.util.ShadowDrawable;

import settings.TradePreferences;

import compat.ColorUtil;

public class ActionPopup extends PopupWindow {
    /**
     * Receives 0 for close, 1 for the first option, 2 for the third and 3 for the second; each
     * code fires after its preference is toggled and before dismissal.
     */
    public interface ActionListener {
        void onAction(int actionType);
    }

    public Context context;
    public View backgroundView;
    public ActionListener listener;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;

    public ActionPopup(Context context, boolean isClassical) {
        this.context = context;
        // Inflated with a null parent, so the layout root's own layout params are ignored; width
        // and height are set to wrap content below instead.
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsB.popup_action, null);
        initViews(contentView, isClassical);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(ResourceIdsE.popup_animation);
        setOutsideTouchable(true);
        // Focusable together with outside-touchable lets an outside tap or a back press close the
        // popup, which goes through dismiss and restores the window alpha.
        setFocusable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    /**
     * Dimming works only when the context is an Activity; with any other context both the dim and
     * its reset do nothing.
     */
    public final void setWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public final void initViews(View contentView, boolean isClassical) {
        backgroundView = contentView.findViewById(ResourceIds.popup_background);
ShadowDrawable.apply(backgroundView, ColorUtil.getColor(context, ColorRes.popup_bg_color), DisplayUtils.dpToPx(4.0f), Color.parseColor("#20000000"), DisplayUtils.dpToPx(8.0f), 0, 0);
        firstIcon = contentView.findViewById(ResourceIds.first_icon);
        secondIcon = contentView.findViewById(ResourceIds.second_icon);
        thirdIcon = contentView.findViewById(ResourceIds.third_icon);
        // Icons reflect the preferences only at build time; clicks toggle the preferences without
        // refreshing the icons, so showing the same instance again shows the old states.
        updateIcons();
        // The second icon shows the order preference that the third option toggles, and the third
        // icon shows the name preference that the second option toggles.
        updateSecondIcon(isClassical);
        View firstOption = contentView.findViewById(ResourceIds.first_option);
        View secondOption = contentView.findViewById(ResourceIds.second_option);
        firstOption.setVisibility(isClassical ? View.GONE : View.VISIBLE);
        secondOption.setVisibility(isClassical ? View.GONE : View.VISIBLE);
        firstOption.setOnClickListener(this::onFirstOptionClick);
        secondOption.setOnClickListener(this::onSecondOptionClick);
        contentView.findViewById(ResourceIds.third_option).setOnClickListener(v -> onThirdOptionClick(isClassical, v));
        contentView.findViewById(ResourceIds.close_button).setOnClickListener(this::onCloseClick);
    }

    public final void onFirstOptionClick(View v) {
        TradePreferences.togglePrepKlinePosition();
        if (listener != null) {
            listener.onAction(1);
        }
        dismiss();
    }

    public final void onSecondOptionClick(View v) {
        TradePreferences.togglePrepKlinePositionName();
        if (listener != null) {
            listener.onAction(3);
        }
        dismiss();
    }

    public final void onThirdOptionClick(boolean isClassical, View v) {
        TradePreferences.toggleKlineOrder(isClassical);
        if (listener != null) {
            listener.onAction(2);
        }
        dismiss();
    }

    public final void onCloseClick(View v) {
        if (listener != null) {
            listener.onAction(0);
        }
        dismiss();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final void updateSecondIcon(boolean isClassical) {
        boolean isOrderEnabled = TradePreferences.isKlineOrderEnabled(isClassical);
        secondIcon.setImageResource(isOrderEnabled ? ResourceIdsA.ic_checked : ResourceIdsA.ic_unchecked);
    }

    public final void updateIcons() {
        boolean isEnabled = TradePreferences.isPrepKlinePosition();
        firstIcon.setImageResource(isEnabled ? ResourceIdsA.ic_checked : ResourceIdsA.ic_unchecked);
        boolean isNameEnabled = TradePreferences.isPrepKlinePositionName();
        thirdIcon.setImageResource(isNameEnabled ? ResourceIdsA.ic_checked : ResourceIdsA.ic_unchecked);
    }

    /**
     * Repeated calls while the popup is showing are ignored; otherwise the host window is dimmed
     * to half opacity and the popup drops below the anchor with no offset.
     */
    public void showBelow(View anchor) {
        if (isShowing()) {
            return;
        }
        setWindowAlpha(0.5f);
        showAsDropDown(anchor, 0, 0);
    }
}
