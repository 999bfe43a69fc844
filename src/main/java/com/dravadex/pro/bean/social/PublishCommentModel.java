/*
 * Holds a posted comment's id, feed id, parent comment id and creation date string.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class PublishCommentModel {

    public long commentId;
    public long feedId;
    public long parentCommentId;
    public String createDate;

}
