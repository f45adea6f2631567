/*
 * Comment list item that reuses DynamicDetailCommentItem unchanged, passing the comment id to its
 * constructor.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicDetailCommentItem;

public class DynamicCommentCommentItem extends DynamicDetailCommentItem {

  public DynamicCommentCommentItem(long commentId) {
    super(commentId);
  }
}
