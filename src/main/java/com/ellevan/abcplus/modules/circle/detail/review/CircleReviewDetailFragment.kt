/*
 * Shows a circle that is still under review on the regular circle detail screen. The data comes
 * from the parcel in the arguments rather than from the parent's own lookup. getCurrentCircle and
 * getCircleId both answer from that parcel. initData draws the header from it and leaves a single
 * empty post entry before refreshing. The follow, send-post, more and share controls are hidden.
 */
package com.ellevan.abcplus.modules.circle.detail.review

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.circle.detail.CircleDetailFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.SkinUtils

/**
 * 审核中圈子详情
 */

class CircleReviewDetailFragment : CircleDetailFragment() {

    /**
     * This is null when the argument is absent. In that case getCircleId returns 0 and
     * updateCurrentCircle changes nothing.
     */
    private var reviewCircle: CircleListBean? = null
    override fun initView(rootView: View?) {
        // Read first: the circle's tabs, made in super.initView, list the posts of getCircleId().
        reviewCircle = arguments?.getParcelable(CircleReviewDetailActivity.reviewCircleInfoKey)
        super.initView(rootView)
        // These views exist only after super.initView has run, so they are hidden afterwards.
        mIvMore.visibility = View.GONE
        mIvShare.visibility = View.GONE
    }

    override fun initData() {
        updateCurrentCircle(reviewCircle)
        // After this, the list holds exactly one empty DynamicDetailBean when refreshData runs.
        mListDatas.clear()
        mListDatas.add(DynamicDetailBean())
        refreshData()
        closeLoadingView()
    }

    override fun getCurrentCircle(): CircleListBean? {
        return reviewCircle
    }

    override fun getCircleId(): Long {
        return reviewCircle?.id ?: 0L
    }

    override fun updateCurrentCircle(mCircleListBean: CircleListBean?) {
        if (mCircleListBean == null) {
            return
        }
        mBtnSendPost.visibility = View.GONE
        var userName: String? = mCircleListBean.creator_user?.name
        // A missing creator, or a creator with no name, shows the deleted-user string instead.
        if (userName == null) {
            userName = getString(R.string.default_delete_user_name) // 默认显示已注销用户
        }
        mTvCircleFans.text = getString(
            R.string.circle_fans, userName,
            ConvertUtils.numberConvert(mCircleListBean.followers_count)
        )
        mTvFollow.visibility = View.GONE
        // A missing logo passes an empty string to Glide, while a missing background passes null.
        Glide.with(mActivity).load(mCircleListBean.logo?.url ?: "")
            .placeholder(R.drawable.shape_default_image)
            .error(R.drawable.shape_default_error_image)
            .into(mIvCircleHead)
        Glide.with(mActivity).load(mCircleListBean.bg?.url)
            .placeholder(R.drawable.shape_default_image)
            .error(R.drawable.shape_default_image)
            .centerCrop()
            .into(mIvCircleBg)
        mTvCircleDec.text = getString(R.string.default_intro_format, mCircleListBean.desc)
        mIvTopicBgShadowBottom.visibility = View.VISIBLE
        // The intro text is always formatted first, but the view is hidden when desc is null or
        // empty.
        mTvCircleDec.visibility =
            if (TextUtils.isEmpty(mCircleListBean.desc)) View.GONE else View.VISIBLE
        mTvCircleName.setTextColor(SkinUtils.getColor(R.color.white))
        mTvCircleFans.setTextColor(SkinUtils.getColor(R.color.white))
        mTvCircleName.setTextAppearance(mActivity, R.style.TextShadowStyle)
        mTvCircleFans.setTextAppearance(mActivity, R.style.TextShadowStyle)
        mTvCircleName.text = mCircleListBean.name
        mTvTopCircleName.text = mCircleListBean.name
        // The private flag shows only when visible is exactly "hidden".
        mPrivateCircleFlag.visibility =
            if ("hidden" == mCircleListBean.visible) View.VISIBLE else View.GONE
        val feeds_count: Int = mCircleListBean.feeds_count
        // The count row is hidden for a zero or negative count, though its text is still set.
        mFeedCountContainer.visibility = if (feeds_count > 0) View.VISIBLE else View.GONE
        mTvCount.text = getString(R.string.circle_content_count, feeds_count)
    }

    fun reset() {}
}
