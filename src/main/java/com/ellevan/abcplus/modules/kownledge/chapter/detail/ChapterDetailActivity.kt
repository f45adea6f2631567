/*
 * Hosts the chapter detail screen as a shell around ChapterDetailFragment, which is built from
 * this activity's intent extras. Dagger injection wires that fragment in as the presenter's view.
 * onCreate adjusts the window: the keyboard starts hidden, the layout resizes for it, and on
 * Android P and later the window adapts to notched screens. Activity results go to the share
 * helper first and then to the fragment. The start helper puts a ChapterBean under
 * "bundle_chapter_data" in the extras.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

class ChapterDetailActivity : TSActivity<ChapterDetailPresenter, ChapterDetailFragment>() {

    /**
     * Passes the intent extras through unchanged, so the fragment receives the chapter parcel that
     * start put there.
     */
    override fun getFragment(): ChapterDetailFragment = ChapterDetailFragment.newInstance(intent.extras)

    override fun componentInject() {
        // The cast requires the container fragment to exist and to implement the contract view,
        // because the module gives that view to the presenter's constructor.
        DaggerChapterDetailComponent
            .builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .chapterDetailPresenterModule(ChapterDetailPresenterModule(mContanierFragment as ChapterDetailContract.View))
            .build()
            .inject(this)
    }

    fun onExtrasReady() {

    }

    /**
     * The share helper gets the result before the fragment, so share flows that return through an
     * activity result are handled before the fragment reacts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSPARENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)//软键盘不会挡住输入框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //刘海屏全屏适配
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }

    companion object {

        /**
         * Callers must supply a non-null ChapterBean, and it is stored as a Parcelable under the
         * key the detail screen reads.
         */
        fun start(context: Context, chapterBean: ChapterBean) {
            val intent = Intent(context, ChapterDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("bundle_chapter_data", chapterBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
