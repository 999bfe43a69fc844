/*
 * Asks the host to switch its pager to the given page index.
 */
package app.rewards;

public interface PageSelectListener {
    void selectPage(int pos);
}
