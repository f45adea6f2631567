/*
 * Opens the circle create form to edit an existing circle. The starter puts the circle into the
 * intent extras under BUNDLE_CIRCLE. getFragment hands those extras on unchanged as the fragment's
 * arguments. componentInject builds a CreateCirclePresenter around that fragment, with only the
 * application and setup injected.
 */
package com.ellevan.abcplus.modules.circle.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.modules.circle.create.CreateCircleFragment
import com.ellevan.abcplus.modules.circle.create.CreateCirclePresenter
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.BasePresenter_MembersInjector

/**
 * 编辑圈子: the create-circle form, filled with the circle, saving its name and description.
 */
class EditCircleActivity : TSActivity<CreateCirclePresenter, CreateCircleFragment>() {

    companion object {
        const val BUNDLE_CIRCLE = "bundle_circle"

        @JvmStatic
        fun startEditCircleActivity(context: Context, circle: CircleListBean?) {
            val intent = Intent(context, EditCircleActivity::class.java)
            val bundle = Bundle()
            // A null circle is still put under the key, as a null entry.
            bundle.putParcelable(BUNDLE_CIRCLE, circle)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
        // The container fragment serves as the presenter's view, so it must already exist when
        // this runs.
        val presenter = CreateCirclePresenter(mContanierFragment)
        BasePresenter_MembersInjector.injectApplication(presenter, application)
        BasePresenter_MembersInjector.injectSetup(presenter)
        mPresenter = presenter
    }

    override fun getFragment(): CreateCircleFragment {
        val fragment = CreateCircleFragment()
        // The fragment gets the starter's bundle as it is, so the circle stays under
        // BUNDLE_CIRCLE.
        fragment.arguments = intent.extras
        return fragment
    }
}
