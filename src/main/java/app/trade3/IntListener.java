/*
 * Callback that receives a single int value.
 */
package app.trade3;

public interface IntListener {
    void onValue(int value);
}
