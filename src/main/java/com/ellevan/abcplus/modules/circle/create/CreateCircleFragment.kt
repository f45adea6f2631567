/*
 * Serves both creating and editing a circle. A circle in the arguments under
 * EditCircleActivity.BUNDLE_CIRCLE switches the titles, fills the fields and turns the right-hand
 * action into an edit. The typed texts go to the presenter unchanged, and the presenter checks and
 * trims them. After a create, the new circle's detail opens and this screen closes; after an edit,
 * the screen just closes.
 */
package com.ellevan.abcplus.modules.circle.create

import android.view.View
import android.widget.EditText
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity
import com.ellevan.abcplus.modules.circle.edit.EditCircleActivity
import com.evratix.baseproject.base.TSFragment

/**
 * 创建圈子：名称与简介，右上角创建，成功后进入圈子详情。
 */
class CreateCircleFragment : TSFragment<CreateCircleContract.Presenter>(), CreateCircleContract.View {

    private lateinit var etName: EditText
    private lateinit var etDesc: EditText

    override fun getBodyLayoutId(): Int = R.layout.fragment_create_circle

    /** The circle edited; null creates a new one. */
    private val editedCircle: CircleListBean?
        get() = arguments?.getParcelable(EditCircleActivity.BUNDLE_CIRCLE)

    override fun setCenterTitle(): String = getString(if (editedCircle == null) R.string.create_circle else R.string.edit_circle)

    override fun setRightTitle(): String = getString(if (editedCircle == null) R.string.create_circle_submit else R.string.edit_circle_submit)

    override fun initView(rootView: View) {
        // The !! fails at once if the layout lacks the field, instead of at first use.
        etName = rootView.findViewById<EditText>(R.id.et_circle_name)!!
        etDesc = rootView.findViewById<EditText>(R.id.et_circle_desc)!!
        editedCircle?.let {
            etName.setText(it.name)
            etDesc.setText(it.desc)
        }
    }

    override fun initData() {
    }

    override fun setRightClick() {
        // Read once here, since each access of editedCircle parses the arguments again.
        val circle = editedCircle
        if (circle == null) {
            mPresenter.createCircle(etName.text.toString(), etDesc.text.toString())
        } else {
            mPresenter.editCircle(circle.id, etName.text.toString(), etDesc.text.toString())
        }
    }

    override fun createCircleSuccess(circle: CircleListBean) {
        // The detail screen needs only the new circle's id; finishing keeps the form out of the
        // back stack.
        CircleDetailActivity.startCreate(mActivity, circle.id)
        mActivity.finish()
    }

    override fun editCircleSuccess(circle: CircleListBean) {
        mActivity.finish()
    }
}
