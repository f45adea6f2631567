/*
 * Hosts TSEditorFragment, built from this activity's intent extras, and wires its presenter
 * through a component made from the app component and a module wrapping that fragment. Callers
 * open it with startForResult, which puts the content and title under BUNDLE_CONTENT and
 * BUNDLE_TITLE. Results arriving at the activity are handed on to the fragment.
 */
package com.ellevan.abcplus.modules.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

/**
 * The rich-text editor screen; its result (html and a snapshot) is kept by TSRichTextEditor for the
 * screen that opened it.
 */
class TSEditorActivity : TSActivity<TSEditorPresenter, TSEditorFragment>() {

    override fun getFragment(): TSEditorFragment = TSEditorFragment.newInstance(intent.extras)

    override fun componentInject() {
        DaggerTSEditorPresenterComponent
            .builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .presenterModule(TSEditorPresenterModule(mContanierFragment))
            .build()
            .inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result on, so the fragment also sees results delivered to the activity.
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val BUNDLE_CONTENT = "bundle_content"
        const val BUNDLE_TITLE = "bundle_title"

        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int, content: String?, title: String?) {
            val intent = Intent(activity, TSEditorActivity::class.java)
            val bundle = Bundle()
            bundle.putString(BUNDLE_CONTENT, content)
            bundle.putString(BUNDLE_TITLE, title)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
