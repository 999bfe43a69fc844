/*
 * A SocialFeedFragment with feed mode 2; the nickname constructor passes the nickname to super.
 */
package app.comments;

public class CommentKindTwo extends SocialFeedFragment {
  public CommentKindTwo() {
  }

  @Override
  public int getFeedMode() {
    return 2;
  }

  public CommentKindTwo(String nickName) {
    super(nickName);
  }
}
