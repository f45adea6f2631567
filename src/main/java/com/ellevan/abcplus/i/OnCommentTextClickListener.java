package com.ellevan.abcplus.i;

import com.ellevan.abcplus.data.beans.DynamicCommentBean;

/**
 * Click and long click on a comment's text. positionLevelOne is the adapter position of the
 * first-level comment, position the position of the comment inside it.
 */
public interface OnCommentTextClickListener {
    void onCommentTextClick(DynamicCommentBean dynamicCommentBean, int positionLevelOne, int position);

    void onCommentTextLongClick(DynamicCommentBean dynamicCommentBean, int positionLevelOne, int position);
}
