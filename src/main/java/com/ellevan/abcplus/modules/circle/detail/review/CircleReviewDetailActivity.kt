/*
 * Hosts the review-detail fragment and passes the launching intent's extras to it as arguments.
 * The circle parcel that startReviewDetail stores under reviewCircleInfoKey therefore reaches the
 * fragment unchanged. A companion helper copies identity, follower and creator fields from one
 * circle onto another, and can also create a category from a numeric topic id.
 */
package com.ellevan.abcplus.modules.circle.detail.review

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.beans.CircleCategoryBean
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.utils.TSTouristUtils
import com.evratix.baseproject.base.TSActivity

/**
 * 审核详情
 */

class CircleReviewDetailActivity :
    TSActivity<AppBasePresenter<*>, CircleReviewDetailFragment>() {

    override fun getFragment(): CircleReviewDetailFragment {
        val bundle = Bundle()
        val extras = intent.extras
        if (extras != null) {
            // With no extras, the fragment gets an empty bundle. Its circle is then null and its
            // circle id is 0.
            bundle.putAll(extras)
        }
        val reviewDetailFragment = CircleReviewDetailFragment()
        reviewDetailFragment.arguments = bundle
        return reviewDetailFragment
    }

    override fun componentInject() {

    }

    fun reset() {

    }

    companion object {
        const val reviewCircleInfoKey = "review_circle_info"

        @JvmStatic
        fun CircleListBean?.copyCircleFields(circleListBean: CircleListBean){
            if (this == null){
                return
            }
            id = circleListBean.id
            followers_count = circleListBean.followers_count
            creator_user = circleListBean.creator_user
            creator_user_id = circleListBean.creator_user_id
            if (category == null) {
                // A category is only created when the receiver has none and its topic_category_id
                // parses to a positive Long. "12" gives category id 12, while "0" or "abc" give no
                // category. A value that fits a Long but not an Int still creates a category, with
                // id 0.
                if ((topic_category_id.toLongOrNull() ?: 0L) > 0L){
                    val category = CircleCategoryBean()
                    category.id = this.topic_category_id.toIntOrNull() ?: 0
                    this.category = category
                }
            }
        }

        @JvmStatic
        fun startReviewDetail(context: Context, reviewCircleInfo: CircleListBean?) {
            // Nothing opens for a null circle or when the tourist check returns true.
            if (reviewCircleInfo == null || TSTouristUtils.handleActivityTourist(true)) {
                return
            }
            val todoIntent = Intent(context, CircleReviewDetailActivity::class.java)
            // An Application context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is Application) {
                todoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val bundle = Bundle()
            bundle.putParcelable(reviewCircleInfoKey, reviewCircleInfo)
            todoIntent.putExtras(bundle)
            context.startActivity(todoIntent)
        }
    }
}
