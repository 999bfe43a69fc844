/*
 * Turns a float into display text and reports the unit to show with it.
 */
package widget;

public interface ValueFormatter {
    public String formatNumber(float value);

    public String getUnit();
}
