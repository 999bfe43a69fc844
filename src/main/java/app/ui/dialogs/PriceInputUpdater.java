/*
 * Runs shortly after a distance edit. It clears or recomputes the stop-price field from the
 * distance, refreshes the message, and clears the percent selection because the value may no
 * longer match a preset.
 */
package app.ui.dialogs;

/**
 * 价格输入更新Runnable
 */
public class PriceInputUpdater implements Runnable {

    public final PositionStopDialog dialog;
    public final Double value;

    public PriceInputUpdater(PositionStopDialog dialog, Double value) {
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public void run() {
        if (dialog.distanceInput.getEditTextString().isEmpty()) {
            dialog.stopPriceInput.clearText(true);
        } else {
            double tierPrice = dialog.computeStopPrice(value);
            dialog.stopPriceInput.setValueInternal(tierPrice, true);
        }

        dialog.updateDisplay(value);
        dialog.percentPicker.clearSelection();
    }
}
