/*
 * Edits or creates a question. initView reads the optional "bundle_qa" question and fills the
 * title and description fields from it. The right-hand button builds one request from the trimmed
 * fields and sends it to editQA when a question is held, or to publishQA otherwise. A successful
 * publish opens the new question's detail, and a successful edit returns it to the caller.
 */
package com.ellevan.abcplus.modules.qa.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.qa.QACreatReqeustBean
import com.ellevan.abcplus.modules.qa.detail.QADetailActivity
import com.evratix.baseproject.base.TSFragment

/**
 * 提问 / 编辑问题：标题与描述，右上角发布。
 * The question editor. With a "bundle_qa" argument it edits that question and returns RESULT_OK
 * with it; otherwise it publishes a new one and opens its detail.
 */
class CreateQAFragment : TSFragment<CreateQAContract.Presenter>(), CreateQAContract.View {

    companion object {
        fun newInstance(bundle: Bundle?): CreateQAFragment {
            val fragment = CreateQAFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var qaBean: QABean? = null
    private lateinit var etTitle: EditText
    private lateinit var etContent: EditText

    override fun getBodyLayoutId(): Int = R.layout.fragment_create_qa

    override fun setCenterTitle(): String = getString(if (isEdit()) R.string.edit_qa else R.string.create_qa)

    override fun setRightTitle(): String = getString(R.string.publish)

    override fun initView(rootView: View) {
        qaBean = arguments?.getParcelable("bundle_qa")
        // The !! throws when the layout lacks the field.
        etTitle = rootView.findViewById<EditText>(R.id.et_qa_title)!!
        etContent = rootView.findViewById<EditText>(R.id.et_qa_content)!!
        qaBean?.let {
            etTitle.setText(it.title)
            etContent.setText(it.content)
        }
    }

    override fun initData() {
    }

    override fun setRightClick() {
        // The offer is kept from the edited question, or 0 for a new one. The last argument is
        // always false.
        val request = QACreatReqeustBean(etTitle.text.toString().trim(), etContent.text.toString().trim(), qaBean?.offer ?: 0L, false)
        // Copied into a local so the non-null check holds for the call that follows.
        val editing = qaBean
        if (editing != null) {
            mPresenter.editQA(request, editing)
        } else {
            mPresenter.publishQA(request)
        }
    }

    override fun isEdit(): Boolean = qaBean != null

    override fun creatQASuccessed(quaBean: QABean) {
        // Without an id, the screen only finishes.
        quaBean.id?.let { QADetailActivity.startById(mActivity, it.toInt()) }
        mActivity.finish()
    }

    override fun editQASuccessed(quaBean: QABean) {
        val data = Intent()
        // The cast selects the Parcelable overload. The same "bundle_qa" key is used as for the
        // argument.
        data.putExtra("bundle_qa", quaBean as Parcelable)
        mActivity.setResult(Activity.RESULT_OK, data)
        mActivity.finish()
    }

    /**
     * Back closes the screen without saving, and returning true marks the event as handled.
     */
    override fun onBackPressed(): Boolean {
        mActivity.finish()
        return true
    }
}
