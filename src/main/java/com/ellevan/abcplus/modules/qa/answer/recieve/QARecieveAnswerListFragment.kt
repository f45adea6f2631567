/*
 * Lists received answers. onCreate injects the presenter through the Dagger component, and the
 * inherited list requests data on entry and fills mListDatas, which the CommonAdapter renders.
 * Each row shows the question title, the answerer's name and the answer text, and a tap opens the
 * question's detail by id.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.qa.detail.QADetailActivity
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import javax.inject.Inject

/**
 * 我收到的回答: each row names the question and shows the answer; a tap opens the question.
 */
class QARecieveAnswerListFragment : TSListFragment<QARecieveAnswerListContract.Presenter, DynamicDetailBean>(),
        QARecieveAnswerListContract.View, MultiItemTypeAdapter.OnItemClickListener {

    @Inject
    lateinit var mQARecieveAnswerListPresenter: QARecieveAnswerListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that the presenter is already set when the base
        // fragment's setup runs.
        DaggerQARecieveAnswerListComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(QARecieveAnswerListPresenterModule(this))
                .build()
                .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun setCenterTitle(): String = getString(R.string.qa_recieve_answer_title)

    /**
     * Data is requested each time the page is entered, not only once.
     */
    override fun isNeedRefreshDataWhenComeIn(): Boolean = true

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return object : CommonAdapter<DynamicDetailBean>(requireContext(), R.layout.item_qa_recieve_answer, mListDatas) {
            override fun convert(holder: ViewHolder, data: DynamicDetailBean, position: Int) {
                // Null values are shown as empty text, so a row without a question, user or
                // content still binds.
                holder.setText(R.id.tv_question_title, data.qaBean?.title ?: "")
                holder.setText(R.id.tv_answer_user, data.userInfoBean?.name ?: "")
                holder.setText(R.id.tv_answer_content, data.friendlyContent ?: "")
            }
        }.apply { setOnItemClickListener(this@QARecieveAnswerListFragment) }
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // getOrNull ignores positions outside the list. Rows without a question or a question id
        // do nothing.
        mListDatas.getOrNull(position)?.qaBean?.id?.let { QADetailActivity.startById(mActivity, it.toInt()) }
    }

    /**
     * Long clicks are not consumed.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean = false

    companion object {
        fun newInstance(): QARecieveAnswerListFragment = QARecieveAnswerListFragment()
    }
}
