/*
 * Search fragment with its own layout holding a search box and a cancel button. Pressing the
 * keyboard's search action with non-blank text trims it, passes it to onEditChanged in the parent
 * and hides the keyboard. Cancel finishes the host Activity.
 */
package com.ellevan.abcplus.modules.activities.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.search.ISearchListener
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent
import com.evratix.baseproject.widget.edittext.DeleteEditText
import com.evratix.common.utils.DeviceUtils
import java.util.concurrent.TimeUnit

/**
 * @describe 活动搜索结果列表
 */
class SearchActivitiesNoCategoryListFragment : SearchActivitiesListFragment(), ISearchListener {

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_search_activity
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        RxTextView.editorActionEvents(requireView().findViewById<TextView>(R.id.fragment_activities_search_edittext))
                .subscribe { onEditorAction(it) }
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // calls finish once.
        RxView.clicks(requireView().findViewById(R.id.fragment_activities_search_cancle))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    mActivity.finish()
                }
    }

    private fun onEditorAction(textViewEditorActionEvent: TextViewEditorActionEvent) {
        // Only IME_ACTION_SEARCH is handled; other editor actions are ignored.
        if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH) {
            val keyword = requireView().findViewById<DeleteEditText>(R.id.fragment_activities_search_edittext).text.toString()
            // 去除两端空格，如果还有内容就请求数据
            if (TextUtils.isEmpty(keyword.trim { it <= ' ' })) {
                return
            } else {
                val keywordTrim = requireView().findViewById<DeleteEditText>(R.id.fragment_activities_search_edittext).text.toString().trim { it <= ' ' }
                doSearch(keywordTrim)
                DeviceUtils.hideSoftKeyboard(context, view?.findViewById(R.id.fragment_activities_search_edittext))
            }

        }
    }

    /**
     * Goes through onEditChanged, so the same keyword twice does not reload.
     */
    private fun doSearch(keyWord: String?) {
        onEditChanged(keyWord)
    }

  companion object {
    /**
     * The parent's factory returns the parent type, so this one builds the subclass with the same
     * bundle_categores_id argument.
     */
    fun newInstance(): SearchActivitiesNoCategoryListFragment {
      val fragment = SearchActivitiesNoCategoryListFragment()
      val bundle = Bundle()
      bundle.putLong("bundle_categores_id", -2L)
      fragment.arguments = bundle
      return fragment
    }
  }
}
