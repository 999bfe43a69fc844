/*
 * Represents one comment in a feed. It carries the comment's id, author and content; parent and
 * grand-parent comment ids; flags for deleted, muted and moderator; creation time; feed id; role
 * types; per-code like counts; and a summary of the parent comment's user.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CommentsModel {
   public String commentId;
   public FeedUserModel user;
   public FeedModel content;

   public String parentCommentId;
   public String grandCommentId;
   public boolean deleted;
   /**
    * feedId is declared on the same line as createdDate.
    */
   public long createdDate;   public String feedId;

   public List<String> roleTypes;

   public boolean muted;

   public boolean moderator;
   public List<Likes> likes;

   /**
    * Likes is static, so Gson or any other code can create it on its own.
    */
   @Keep
   public static class Likes {
      public int counts;
      public String likeCode;
      public boolean selfLiked;
   }

   public ParentUser parentUser;


   /**
    * ParentUser is a non-static inner class, unlike Likes, so it needs an enclosing CommentsModel.
    * isCreator is a String, not a boolean.
    */
   @Keep
   public class ParentUser {
      public String isCreator;
      public String photoUri;
      public String nickName;
   }

}
