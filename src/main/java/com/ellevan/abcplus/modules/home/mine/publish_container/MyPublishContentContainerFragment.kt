/*
 * Shows the user's published content in a tabbed pager whose pages come from the tabs list, which
 * currently holds only the dynamic tab backed by DynamicFragment with type "users". initView fills
 * tabs, then refreshes the adapter and the toolbar titles. initViewPager binds the toolbar and
 * pager and installs the lazily created FragmentStatePagerAdapter, which reads tabs for its count,
 * pages and titles. As the comment click listener, showCommentView reuses one
 * DynamicCommentFragment across clicks. It adds the panel to R.id.comment_content the first time,
 * shows and expands it afterwards, and removes it when the bottom sheet is hidden.
 */
package com.ellevan.abcplus.modules.home.mine.publish_container

import android.os.Bundle
import android.view.View

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.common.mvp.i.IBasePresenter
import com.evratix.common.utils.ConvertUtils

/**
 * 我的发布（内容模块）：
 * - 动态Tab：复用 DynamicFragment，传 type=users
 */
class MyPublishContentContainerFragment : TSViewPagerFragment<IBasePresenter>(), DynamicFragment.OnCommentClickListener {

  /**
   * A single comment panel is reused for every dynamic and is kept after removal, so a later click
   * finds it not added and adds it again.
   */
  private var commentFragment: DynamicCommentFragment?=null
  /**
   * Id of the dynamic whose comments were last shown; it stays 0 until the first valid call,
   * because ids at or below 0 are rejected.
   */
  protected var currentDynamicId=0L
  override fun getBodyLayoutId(): Int = R.layout.fragment_qa_mine_coantiner_viewpager

  /**
   * Sets the page order for both the adapter and the toolbar titles.
   */
  private val tabs = ArrayList<MyPublishContentTab>()

  /**
   * Each tab carries a fixed key and the string resource used as its title; being sealed lets the
   * when in getItem cover every case without an else branch.
   */
  private sealed class MyPublishContentTab(val key: Int, @StringRes val titleRes: Int) {
    class Dynamic : MyPublishContentTab(1, R.string.rank_dynamic) {
      companion object {
        val INSTANCE = Dynamic()
      }
    }
  }

  /**
   * Returns an empty list; the pages are built by getPagerAdapter from tabs instead.
   */
  override fun initFragments(): List<Fragment> {
    return ArrayList()
  }

  override fun initView(rootView: View?) {
    super.initView(rootView)
    // Clearing first keeps a repeated initView from duplicating tabs.
    tabs.clear()
    TSUerPerMissonUtil.getInstance().canSendGoods()
    TSUerPerMissonUtil.getInstance().canPublishKnowledge()
    tabs.add(MyPublishContentTab.Dynamic.INSTANCE)

    //刷新数据
    mPagerAdapter?.notifyDataSetChanged()
    // If initViewPager ran before tabs was filled, its titles start empty and this refresh
    // supplies them.
    mTsvToolbar?.notifyDataSetChanged(tabs.map { getString(it.titleRes) })
  }

  override fun initViewPager(rootView: View) {
    mTsvToolbar = rootView.findViewById(R.id.tsv_toolbar)
    mVpFragment = rootView.findViewById(R.id.vp_fragment)
    val slidingTabLayout = mTsvToolbar
    val vpFragment = mVpFragment

    slidingTabLayout.setXOffset(xOffset)
    slidingTabLayout.setYOffset(yOffset)
    slidingTabLayout.setTabChoosedTextSize(getTabChoosedTextSize())
    slidingTabLayout.setTabNormalTextSize(getTabNormalTextSize())
    slidingTabLayout.showDivider(false)
    slidingTabLayout.setDefaultTabLinehegiht(setDefaultTabLineHeight())
    slidingTabLayout.setAdjustMode(isAdjustMode())
    val spacing = tabSpacing()
    slidingTabLayout.setTabSpacingStart(spacing)

    // Converts 54 dp to pixels for the screen density and passes the result to the indicator along
    // with match-width mode.
    val lineOffset = ConvertUtils.dp2px(context, 54f)
    slidingTabLayout.setIndicatorMatchWidth(true, lineOffset)
    slidingTabLayout.setIndicatorMode(setIndicatorMode())
    slidingTabLayout.setLeftClickListener(this) { setLeftClick() }
    slidingTabLayout.initTabView(vpFragment, tabs.map { getString(it.titleRes) })
    // getPagerAdapter caches its adapter in mPagerAdapter, so the refresh in initView reaches this
    // same instance.
    vpFragment.adapter = getPagerAdapter()
    vpFragment.offscreenPageLimit = offsetPage
  }

  override fun initTitles(): List<String> {
    return ArrayList()
  }

  override fun tabSpacing(): Int =
    resources.getDimensionPixelOffset(R.dimen.spacing_mid_offset_12)

  fun initListener(): Unit {
  }

  protected var mPagerAdapter: androidx.fragment.app.FragmentStatePagerAdapter? = null

   /**
    * Builds one adapter on childFragmentManager so the pages nest inside this fragment; count,
    * page and title read tabs at call time, so changes appear after notifyDataSetChanged.
    */
   fun getPagerAdapter(): androidx.fragment.app.FragmentStatePagerAdapter {
    if (mPagerAdapter == null) {
      val adapter = object : androidx.fragment.app.FragmentStatePagerAdapter(childFragmentManager) {
        override fun getCount(): Int = tabs.size

        override fun getItem(position: Int): Fragment {
          return when (tabs[position]) {
            is MyPublishContentTab.Dynamic -> {
              DynamicFragment.newInstance("users", true)
            }
          }
        }

        override fun getPageTitle(position: Int): CharSequence {
          return getString(tabs[position].titleRes)
        }
      }
      mPagerAdapter = adapter
    }
    return mPagerAdapter!!
  }

  override fun showCommentView(
    dynamicBean: DynamicDetailBean?,
    position: Int,
    onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener?
  ) {
    // Null ids and ids of zero or below return early; for example, id 0 opens no panel.
    if (dynamicBean == null || dynamicBean.id == null || dynamicBean.id.toLong() <= 0) {
      return
    }
    var dynamicCommentFragment:DynamicCommentFragment?=null

    // An existing panel gets the new dynamic and is reused; otherwise a new one is created with
    // the dynamic under the argument key "dynamic" and cached.
    commentFragment?.let { dynamicCommentFragment = it.also { it.setDynamic(dynamicBean) } }
    if (dynamicCommentFragment == null) {
      val bundle = Bundle()
      bundle.putParcelable("dynamic", dynamicBean)
      dynamicCommentFragment = DynamicCommentFragment.newInstance(bundle).also { commentFragment = it }
    }
    dynamicCommentFragment?.setOnCommentCountUpdateListener(onCommentCountUpdateListener)
    // 设置BottomSheet事件监听器
    dynamicCommentFragment
      ?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        /**
         * 监听评论面板滑动位置
         */
        override fun onSlide(
          bottomSheet: View,
          slideOffset: Float
        ) {
          // Only the exact ends 0 and 1 trigger callbacks; offsets in between do nothing.
          if (slideOffset == 0f) {
            commentFragment?.onSheetCollapsed()
          } else if (slideOffset == 1f) {
            commentFragment?.onSheetExpanded()
          }
        }

        /**
         * 监听评论面板状态，隐藏后移除评论Fragment。
         *
         * @param bottomSheet
         * @param newState
         */
        override fun onStateChanged(
          bottomSheet: View, newState: Int
        ) {
          // Without a fragment manager or a cached panel there is nothing to remove.
          val manager: FragmentManager = fragmentManager?: return
          val commentFg: CommentFragment =commentFragment?: return
          when (newState) {
            BottomSheetBehavior.STATE_HIDDEN -> {
              //清除 评论Fragment
              val transaction = manager.beginTransaction()
              transaction.remove(commentFg)
              // Allows the removal even after the host has saved its state, where commit would
              // throw.
              transaction.commitAllowingStateLoss()
            }
            else -> {}
          }
        }
      })
    // Without a fragment manager the panel is neither added nor shown, and currentDynamicId is
    // left unchanged.
    val fg = fragmentManager?:return
    if (!dynamicCommentFragment!!.isAdded) {
      val transaction = fg.beginTransaction()
      transaction.add(R.id.comment_content, dynamicCommentFragment!!)
      transaction.commit()
    } else {
      val transaction = fg.beginTransaction()
      transaction.show(dynamicCommentFragment!!)
      transaction.commit()
      // 切换 动态item,加载新的数据，这里如果不是同一个动态，则需要刷新数据。
      if (currentDynamicId != (dynamicBean.id as? Number)?.toLong()) {
        // If the last id was 5 and the new one is 7, the data reloads; reopening id 5 only shows
        // and expands the sheet.
        dynamicCommentFragment!!.updateDynamic(dynamicBean)
      }
      dynamicCommentFragment!!.expandSheet()
    }
    // 缓存当前的dynamic
    currentDynamicId = (dynamicBean.id as Number).toLong()
  }

}
