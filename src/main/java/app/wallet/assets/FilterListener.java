/*
 * Callback contract through which the wallet header reports search keyword and zero-balance filter
 * changes.
 */
package app.wallet.assets;

public interface FilterListener {
    void onFilterChanged(String keyword);

    void onZeroToggled(boolean hideZero);
}
