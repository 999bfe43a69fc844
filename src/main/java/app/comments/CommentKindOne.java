/*
 * A SocialFeedFragment whose only override makes getFeedMode return 1.
 */
package app.comments;

public class CommentKindOne extends SocialFeedFragment {
  @Override
  public int getFeedMode() {
    return 1;
  }
}
