/*
 * Lists the saved search keys whose type equals historyType, newest first. The histories list is
 * the adapter's own backing list, so loadHistory refills it in place and then notifies the
 * adapter. The list is loaded in initData and again on each resume. A row click passes its content
 * to the listener set by the container. The clear button deletes each entry now listed and
 * reloads.
 */
package com.ellevan.abcplus.modules.search.history

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.SearchHistoryBean
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl
import com.ellevan.abcplus.modules.search.IHistoryCententClickListener
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.mvp.i.IBasePresenter
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 搜索历史：一种搜索（value）的历史关键词，新的在前；点一个再搜一次，可清空。
 */
class SearchHistoryFragment : TSFragment<IBasePresenter>() {

    companion object {
        private const val BUNDLE_TYPE = "bundle_search_history_type"

        @JvmStatic
        fun newInstance(type: Int): SearchHistoryFragment {
            val fragment = SearchHistoryFragment()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var historyContentClickListener: IHistoryCententClickListener? = null
    /**
     * The adapter holds this same instance, so it must be cleared and refilled, never replaced.
     */
    private val histories = ArrayList<SearchHistoryBean>()
    private var adapter: RecyclerView.Adapter<*>? = null

    fun setHistoryContentClickListener(listener: IHistoryCententClickListener) {
        historyContentClickListener = listener
    }

    private val historyType: Int
        get() = arguments?.getInt(BUNDLE_TYPE) ?: 0

    override fun getBodyLayoutId(): Int = R.layout.fragment_search_history

    override fun showToolbar(): Boolean = false

    override fun initView(rootView: View) {
        val list = rootView.findViewById<RecyclerView>(R.id.rv_search_history)!!
        list.layoutManager = LinearLayoutManager(context)
        // A row click does nothing if no listener was set.
        adapter = object : CommonAdapter<SearchHistoryBean>(context, R.layout.item_search_history, histories) {
            override fun convert(holder: ViewHolder, bean: SearchHistoryBean, position: Int) {
                holder.setText(R.id.tv_history_content, bean.content)
                holder.convertView.setOnClickListener { historyContentClickListener?.onContentClick(bean.content) }
            }
        }
        list.adapter = adapter
        rootView.findViewById<TextView>(R.id.tv_clear_history)!!.setOnClickListener {
            val dao = SearchHistoryBeanGreenDaoImpl(requireActivity().application)
            // Only the entries now listed are deleted, so keys of other search types stay stored.
            histories.forEach { dao.deleteSingleCache(it) }
            loadHistory()
        }
    }

    override fun initData() {
        loadHistory()
    }

    /**
     * Reloading on each resume makes the list match the store whenever the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        loadHistory()
    }

    /**
     * If the store returns null, the list stays empty. Example: entries (type 2, time 5), (type 1,
     * time 9) and (type 2, time 7) with historyType 2 give [time 7, time 5].
     */
    fun loadHistory() {
        histories.clear()
        SearchHistoryBeanGreenDaoImpl(requireActivity().application).multiDataFromCache
                ?.filter { it.type == historyType }
                ?.sortedByDescending { it.create_time }
                ?.let { histories.addAll(it) }
        adapter?.notifyDataSetChanged()
    }
}
