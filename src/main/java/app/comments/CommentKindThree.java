/*
 * A SocialFeedFragment with feed mode 3; the nickname constructor passes the nickname to super.
 */
package app.comments;

public class CommentKindThree extends SocialFeedFragment {
  public CommentKindThree() {
  }

  @Override
  public int getFeedMode() {
    return 3;
  }

  public CommentKindThree(String nickName) {
    super(nickName);
  }
}
