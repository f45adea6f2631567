package com.ellevan.abcplus.modules.circle.create

import android.view.View
import android.widget.EditText
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity
import com.evratix.baseproject.base.TSFragment

/**
 * 创建圈子：名称与简介，右上角创建，成功后进入圈子详情。
 */
class CreateCircleFragment : TSFragment<CreateCircleContract.Presenter>(), CreateCircleContract.View {

    private lateinit var etName: EditText
    private lateinit var etDesc: EditText

    override fun getBodyLayoutId(): Int = R.layout.fragment_create_circle

    override fun setCenterTitle(): String = getString(R.string.create_circle)

    override fun setRightTitle(): String = getString(R.string.create_circle_submit)

    override fun initView(rootView: View) {
        etName = rootView.findViewById<EditText>(R.id.et_circle_name)!!
        etDesc = rootView.findViewById<EditText>(R.id.et_circle_desc)!!
    }

    override fun initData() {
    }

    override fun setRightClick() {
        mPresenter.createCircle(etName.text.toString(), etDesc.text.toString())
    }

    override fun createCircleSuccess(circle: CircleListBean) {
        CircleDetailActivity.startDetail(mActivity, circle.id)
        mActivity.finish()
    }
}
