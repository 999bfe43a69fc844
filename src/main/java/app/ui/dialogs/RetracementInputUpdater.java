/*
 * Runs shortly after a stop-price edit. It derives the distance with computeOffset and writes it
 * to the distance field, or clears that field when the stop price is empty, then refreshes the
 * message and clears the percent selection.
 */
package app.ui.dialogs;

/**
 * 回撤输入更新Runnable
 */
public class RetracementInputUpdater implements Runnable {

    public final PositionStopDialog dialog;
    public final Double value;

    public RetracementInputUpdater(PositionStopDialog dialog, Double value) {
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public void run() {
        double retracementValue;

        if (dialog.stopPriceInput.getEditTextString().isEmpty()) {
            dialog.distanceInput.clearText(true);
            // 0 makes updateDisplay show the hint or dashes for the now-empty distance.
            retracementValue = 0;
        } else {
            retracementValue = dialog.computeOffset(value);
            dialog.distanceInput.setEditValue(retracementValue, true);
        }

        dialog.updateDisplay(retracementValue);
        dialog.percentPicker.clearSelection();
    }
}
