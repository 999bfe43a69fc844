/*
 * Holds six trade-related on/off settings in one lazily created instance. The constructor reads
 * every flag from the default preferences once, the getters return these cached fields, and each
 * setter updates its field and writes the preference. Preference changes made elsewhere after the
 * instance exists are not seen by its getters.
 */
package settings;

import app.prefs.PrefsRegistry;

public class TradeConfirmSettings {

    /**
     * Preference keys; fixed strings even though they are declared per instance.
     */
    public final String placeOrderConfirmKey = "key_place_order_confirm";
    public final String adjustLeverageConfirmKey = "key_adjust_leverage_confirm";
    public final String cancelOrderConfirmKey = "key_cancel_order_confirm";
    public final String closePositionConfirmKey = "key_close_position_confirm";

    public final String notificationSoundKey = "key_notification_sound";
    public final String displayEffectiveLeverageKey = "key_display_effective_leverage";

    public static TradeConfirmSettings instance = null;
    /**
     * Creates the instance on the first call, which reads all flags from preferences at that
     * point.
     */
    public static TradeConfirmSettings getInstance(){
        if (instance == null){
            instance = new TradeConfirmSettings();
        }
        return instance;
    }

    public boolean placeOrderConfirm = false;
    public boolean adjustLeverageConfirm = false;

    public boolean cancelOrderConfirm = false;
    public boolean closePositionConfirm = false;
    public boolean notificationSound = false;
    public boolean displayEffectiveLeverage = false;


    /**
     * Defaults when unset: every confirmation and the notification sound are on, and the
     * effective-leverage display is off. The false field initializers above are overwritten here.
     */
    public TradeConfirmSettings() {
        placeOrderConfirm = PrefsRegistry.getDefaultPrefs().getBoolean(placeOrderConfirmKey, Boolean.TRUE);
        adjustLeverageConfirm = PrefsRegistry.getDefaultPrefs().getBoolean(adjustLeverageConfirmKey, Boolean.TRUE);
        cancelOrderConfirm = PrefsRegistry.getDefaultPrefs().getBoolean(cancelOrderConfirmKey, Boolean.TRUE);
        closePositionConfirm = PrefsRegistry.getDefaultPrefs().getBoolean(closePositionConfirmKey, Boolean.TRUE);
        notificationSound = PrefsRegistry.getDefaultPrefs().getBoolean(notificationSoundKey, Boolean.TRUE);
        displayEffectiveLeverage = PrefsRegistry.getDefaultPrefs().getBoolean(displayEffectiveLeverageKey, Boolean.FALSE);
    }

    /**
     * Returns the cached value; preferences are not re-read.
     */
    public boolean isPlaceOrderConfirm(){
        return placeOrderConfirm;
    }

    public boolean isAdjustLeverageConfirm() {
        return adjustLeverageConfirm;
    }

    public boolean isCancelOrderConfirm() {
        return cancelOrderConfirm;
    }

    public boolean isClosePositionConfirm() { return closePositionConfirm; }

    public boolean isNotificationSound() { return notificationSound; }

    public boolean isDisplayEffectiveLeverage() { return displayEffectiveLeverage; }



    /**
     * The field is set before the write, so the getter reflects the change at once.
     */
    public void setPlaceOrderConfirm(boolean placeOrderConfirm){
        this.placeOrderConfirm = placeOrderConfirm;
        PrefsRegistry.getDefaultPrefs().putFlag(placeOrderConfirmKey, placeOrderConfirm);

    }

    public void setAdjustLeverageConfirm(boolean adjustLeverageConfirm) {
        this.adjustLeverageConfirm = adjustLeverageConfirm;
        PrefsRegistry.getDefaultPrefs().putFlag(adjustLeverageConfirmKey, adjustLeverageConfirm);
    }

    public void setCancelOrderConfirm(boolean cancelOrderConfirm) {
        this.cancelOrderConfirm = cancelOrderConfirm;
        PrefsRegistry.getDefaultPrefs().putFlag(cancelOrderConfirmKey, cancelOrderConfirm);
    }

    public void setClosePositionConfirm(boolean closePositionConfirm) {
        this.closePositionConfirm = closePositionConfirm;
        PrefsRegistry.getDefaultPrefs().putFlag(closePositionConfirmKey, closePositionConfirm);

    }

    public void setNotificationSound(boolean notificationSound) {
        this.notificationSound = notificationSound;
        PrefsRegistry.getDefaultPrefs().putFlag(notificationSoundKey, notificationSound);
    }

    public void setDisplayEffectiveLeverage(boolean displayEffectiveLeverage) {
        this.displayEffectiveLeverage = displayEffectiveLeverage;
        PrefsRegistry.getDefaultPrefs().putFlag(displayEffectiveLeverageKey, this.displayEffectiveLeverage);
    }


}
