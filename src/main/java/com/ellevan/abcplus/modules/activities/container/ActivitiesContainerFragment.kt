/*
 * Shows a pager of activity lists under a title bar with back, search and location buttons.
 * initViewPager builds two fixed tabs, recommended and all. When the presenter's categories
 * arrive, updateCategores appends one tab per category to the shared titles list and to the
 * adapter's fragment list. The chosen location is kept in shared preferences and shown in the
 * title bar. After the location picker returns, a shortened place name is saved and every list
 * page is told to refresh.
 */
package com.ellevan.abcplus.modules.activities.container

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.LocationBean
import com.ellevan.abcplus.data.beans.SearchModel
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.modules.activities.list.ActivitiesListContract
import com.ellevan.abcplus.modules.activities.list.ActivitiesListFragment
import com.ellevan.abcplus.modules.edit_userinfo.location.LocationRecommentActivity
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSViewPagerAdapter
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.baseproject.config.TouristConfig
import com.evratix.common.utils.SharePreferenceUtils

import java.util.concurrent.TimeUnit

class ActivitiesContainerFragment : TSViewPagerFragment<ActivitiesMainContract.Presenter>(), ActivitiesMainContract.ContainerView {

    /**
     * Negative ids mark built-in tabs and go to ActivitiesListFragment.newInstance like real
     * category ids; RECOMMEND_CATEGORY_ID and ALL_CATEGORY_ID are the ones used here.
     */
    companion object {
        const val LOCATION_REQUEST_CODE = 1200
        const val LOCATION_PREF_KEY = "sp_activity_coantiner_locaiton"
        const val RECOMMEND_CATEGORY_ID: Long = -1
        const val CATEGORY_ID_MINUS_2: Long = -2
        const val CATEGORY_ID_MINUS_3: Long = -3
        const val CATEGORY_ID_MINUS_4: Long = -4
        const val CATEGORY_ID_MINUS_5: Long = -5
        const val CATEGORY_ID_MINUS_6: Long = -6
        const val CATEGORY_ID_MINUS_7: Long = -7
        const val ALL_CATEGORY_ID: Long = -8
    }

    /**
     * Tab titles in tab order. initTitles creates it and updateCategores extends it, so its order
     * must match the adapter's fragment list.
     */
    var titles: MutableList<String>? = null

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_activities_container
    }

    override fun initData() {
        mPresenter.getActivitiesCategores()
    }

    override fun initFragments(): List<Fragment> {

        val fragments = mutableListOf<Fragment>()
        // Order must match initTitles: recommend first, then all.
        fragments.add(ActivitiesListFragment.newInstance(RECOMMEND_CATEGORY_ID))
        fragments.add(ActivitiesListFragment.newInstance(ALL_CATEGORY_ID))
        return fragments
    }

    override fun initTitles(): MutableList<String> {
        // Builds the list only once, so later calls return the same list, including any category
        // titles appended since.
        if (titles == null) {
            titles = mutableListOf()
            titles!!.add(getString(R.string.info_recommend))
            titles!!.add(getString(R.string.all))
        }
        return titles!!
    }

    /**
     * Styles the tab strip, gives the pager its adapter and then attaches the tabs to that pager,
     * binds the title bar clicks and shows the saved location.
     */
    override fun initViewPager(rootView: View) {
        mTsvToolbar = rootView.findViewById(R.id.tsv_toolbar)
        mTsvToolbar.setLeftImg(0)
        mTsvToolbar.setDefaultTabLinehegiht(R.integer.no_line_height)
        mTsvToolbar.setDefaultTabLeftMargin(this.resources.getDimensionPixelOffset(R.dimen.spacing_normal))
        mTsvToolbar.setDefaultTabRightMargin(this.resources.getDimensionPixelOffset(R.dimen.spacing_normal))
        mTsvToolbar.setTabSpacingStart(this.resources.getDimensionPixelSize(R.dimen.spacing_normal))
        mTsvToolbar.setTabNormalColorResource(R.color.important_for_content)
        mTsvToolbar.setTabSelectedColorResource(R.color.themeColor)
        mTsvToolbar.setTabChoosedTextSize(R.dimen.size_content_assist)
        mTsvToolbar.setTabNormalTextSize(R.dimen.size_content_assist)
        mTsvToolbar.showDivider(true)
        mTsvToolbar.setIndicatorMatchWidth(true, this.resources.getDimensionPixelOffset(R.dimen.spacing_mid))
        mTsvToolbar.setIndicatorMode(0)
        mVpFragment = rootView.findViewById(R.id.vp_fragment)
        tsViewPagerAdapter = TSViewPagerAdapter(childFragmentManager)
        tsViewPagerAdapter.bindData(initFragments())
        mVpFragment.adapter = tsViewPagerAdapter
        mTsvToolbar.setAdjustMode(false)
        mTsvToolbar.initTabView(mVpFragment, initTitles())
        mVpFragment.offscreenPageLimit = this.offsetPage
        bindClickEvents()
        updateLocation()
    }

    /**
     * 搜索
     */
    private fun onSearchClick(@Suppress("UNUSED_PARAMETER") nothing: Void?) {
        // Search shows the login prompt only when the tourist config refuses use and the user is a
        // tourist, whereas location below prompts any tourist.
        val tourist = TouristConfig.checkTouristCanUse(false)
        if (!tourist && isTourist) {
            showLoginPop()
            return
        }
        SearchContainerActivity.startSearchActivity(mActivity, SearchModel.HISTORY_MODE_ACTIVITY)
    }

    /**
     * 定位
     */
    private fun onLocationClick(@Suppress("UNUSED_PARAMETER") nothing: Void?) {
        if (isTourist) {
            showLoginPop()
            return
        }
        val intent = Intent(mActivity, LocationRecommentActivity::class.java)
        // Started on the activity, so the result reaches ActivitiesActivity.onActivityResult,
        // which forwards it back here.
        mActivity.startActivityForResult(intent, LOCATION_REQUEST_CODE)
    }

    /**
     * 返回
     */
    private fun onBackClick(@Suppress("UNUSED_PARAMETER") nothing: Void?) {
        mActivity.finish()
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickEvents() {

        // Each button ignores further taps for one second after the first, so a double tap cannot
        // open two screens.
        RxView.clicks(view!!.findViewById(R.id.iv_activity_caontianer_title_back))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                onBackClick(it)
            }

        RxView.clicks(view!!.findViewById(R.id.tv_activities_container_search))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                onSearchClick(it)
            }

        RxView.clicks(view!!.findViewById(R.id.tv_activities_container_location))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                onLocationClick(it)
            }
    }

    private fun updateLocation() {
        var location = SharePreferenceUtils.getString(context, LOCATION_PREF_KEY)
        // On first use nothing is stored, so the nationwide label is shown and saved as the
        // default.
        if (location == null) {
            location = getString(R.string.nationwide)
            SharePreferenceUtils.saveString(context, LOCATION_PREF_KEY, location)
        }
        view!!.findViewById<TextView>(R.id.tv_activities_container_location).text = location
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == LOCATION_REQUEST_CODE) {

            // A missing intent or missing extras yield an empty string, which is later replaced by
            // the nationwide label.
            var newLocation: String = if (data == null || data!!.extras == null) {
                ""
            } else {
                val bundle = data!!.extras
                val locationBean = bundle!!.getParcelable<LocationBean>("DATA")
                val locationText = LocationBean.getlocation(locationBean)
                // With full-width commas, trailing empty parts are dropped and the count picks the
                // part. "A，B，C，D" has four parts and gives "C". "A，B，C" has three parts and gives
                // "C".
                if (locationText.contains("，")) {
                    val parts = locationText.split("，".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (parts.size > 3) {
                        parts[parts.size - 2]
                    } else if (parts.size > 2) {
                        parts[parts.size - 1]
                    } else {
                        // One or two parts: "A，B" gives "A" through index 0. "A，" drops to ["A"],
                        // where index -1 falls back to "A". "，" drops to no parts and gives "".
                        parts.getOrElse(parts.size - 2) { parts.lastOrNull() ?: "" }
                    }
                } else {

                    // Without commas, the name is split on spaces. "X Y Z" gives "Z" and "X Y"
                    // gives "X". For "X", index -1 throws, so the catch returns the whole name.
                    try {
                        val parts = locationBean!!.name.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        if (parts.size > 2) {
                            parts[parts.size - 1]
                        } else {
                            parts[parts.size - 2]
                        }
                    } catch (e: Exception) {
                        locationBean!!.name
                    }

                }
            }
            if (TextUtils.isEmpty(newLocation)) {
                newLocation = this.getString(R.string.nationwide)
            }

            // The label and the saved preference are updated before the pages reload, so they read
            // the new value.
            view!!.findViewById<TextView>(R.id.tv_activities_container_location).text = newLocation
            SharePreferenceUtils.saveString(context, LOCATION_PREF_KEY, newLocation)

            // Every page, including category pages added later, is cast to
            // ActivitiesListContract.View, so every page must implement it.
            for (fragment in tsViewPagerAdapter.fragmens) {
                (fragment as ActivitiesListContract.View).updateLocation()
            }
        }
    }

    /**
     * The base toolbar and its divider are turned off, and this layout's own back, search and
     * location views serve instead.
     */
    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun tabSpacing(): Int {
        return 0
    }

    /**
     * Appends categories after the fixed tabs, pairing each title with a list page for that
     * category id. It then refreshes the tabs and rebinds the adapter. titles must already exist
     * from initTitles. An empty list still refreshes with only the fixed tabs.
     */
    override fun updateCategores(categoriesBeans: List<ActivitiesCategoryBean>) {
        for (category in categoriesBeans) {
            titles!!.add(category.name)
            tsViewPagerAdapter.fragmens.add(ActivitiesListFragment.newInstance(category.id))
        }
        mTsvToolbar.notifyDataSetChanged(titles)
        tsViewPagerAdapter.bindData(tsViewPagerAdapter.fragmens, titles!!.toTypedArray())
        // A limit equal to the tab count keeps every page in memory; three categories give five
        // tabs and a limit of five.
        mVpFragment.offscreenPageLimit = titles!!.size
    }

    /**
     * Read from the auth repository on every access, so it follows login changes while the screen
     * is open.
     */
    val isTourist: Boolean
        get() = AppApplication.getAppInstance().authRepository.isTourist
}
