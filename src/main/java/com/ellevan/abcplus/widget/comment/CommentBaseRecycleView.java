package com.ellevan.abcplus.widget.comment;

/**
 * Contract of a comment list row's state mark (sending, failed): a tap on it goes to the listener
 * with the comment and its position.
 */
public final class CommentBaseRecycleView {

    public interface OnCommentStateClickListener<T> {
        void onCommentStateClick(T itemData, int position);
    }

    private CommentBaseRecycleView() {
    }
}
