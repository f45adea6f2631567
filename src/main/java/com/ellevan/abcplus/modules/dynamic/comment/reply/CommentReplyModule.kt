/*
 * Dagger module that supplies the view handed in by the activity as `CommentReplyContract.View`.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply

import dagger.Module
import dagger.Provides

@Module
class CommentReplyModule(private val mView: CommentReplyContract.View) {

    @Provides
    fun provideDigListContractView(): CommentReplyContract.View = mView

}
