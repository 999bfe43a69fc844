package app.tabs;

/**
 * Tells the host of a sidebar page that the page's content changed (a refresh, a claim or an
 * opened box), so that the host can refresh what depends on it, such as the badge counts.
 */
public interface ClickCallback {
    void onClick();
}
