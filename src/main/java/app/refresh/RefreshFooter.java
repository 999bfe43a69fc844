/*
 * Declares a footer: the full header contract plus a no-more-data flag.
 */
package app.refresh;

public interface RefreshFooter extends RefreshHeader {

   boolean setNoMoreData(boolean noMoreData);
}
