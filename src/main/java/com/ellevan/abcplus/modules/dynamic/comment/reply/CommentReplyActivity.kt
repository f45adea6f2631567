/*
 * Hosts the reply screen for one comment. `start` packs the comment and the feed id into extras,
 * and `getFragment` hands those extras to the fragment unchanged. `componentInject` then builds
 * the Dagger graph with that fragment acting as the contract view.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicCommentBean
import com.evratix.baseproject.base.TSActivity

class CommentReplyActivity : TSActivity<CommentReplyPresenter, CommentReplyFragment>() {

    override fun getFragment(): CommentReplyFragment =
        CommentReplyFragment.newInstance(intent.extras)

    override fun componentInject() {
        // Relies on `mContanierFragment` being set before injection runs. The `as` cast throws if
        // it is missing or is not a `CommentReplyContract.View`.
        DaggerCommentReplyComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent())
            .commentReplyModule(CommentReplyModule(mContanierFragment as CommentReplyContract.View)).build().inject(this)
    }

    companion object {
        fun start(
                context: Context,
                data: DynamicCommentBean,
                feedId: Long
        ) {
            val intent = Intent(context, CommentReplyActivity::class.java)
            val bundle = Bundle()
            // The keys come from the fragment's companion, so `initData` reads back exactly these
            // names.
            bundle.putParcelable(
                    CommentReplyFragment.commentDataKey,
                    data
            )
            bundle.putLong(
                    CommentReplyFragment.dynamicIdKey,
                    feedId
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
