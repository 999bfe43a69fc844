/*
 * Callback contract for receiving a changed text value as a string.
 */
package app.wallet.assets;

public interface ChangeListener {
    void onValueChanged(String text);
}
