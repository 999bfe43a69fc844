/*
 * Lets a page ask its host to show or hide a loading indicator.
 */
package app.rewards;

public interface RewardsLoadListener {
    void showLoading();
    void hideLoading();
}
