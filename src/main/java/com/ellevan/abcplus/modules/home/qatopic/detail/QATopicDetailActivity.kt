/*
 * Opens the Q&A topic detail screen and wires up its container fragment and presenter. Each launch
 * first passes a tourist check and a check for an earlier matching screen, then passes the topic
 * bean in the extras under "bundle_qa_topic_data". getFragment hands those extras to the container
 * fragment. componentInject then builds the Dagger component around that fragment as the view.
 * Activity results go to the share handler first and then to the fragment.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean
import com.ellevan.abcplus.modules.personal_center.PageManager
import com.ellevan.abcplus.utils.TSTouristUtils
import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

import kotlin.jvm.JvmStatic

class QATopicDetailActivity : TSActivity<QATopicDetailContanerPresenter, QATopicDetailContainerFragment>() {
    companion object {
        @JvmStatic
        fun startQATopicDetailActivity(context: Context, qaTopicListBean: QATopicListBean?) {
            // When the tourist helper returns true, nothing is started.
            if (TSTouristUtils.handleActivityTourist(true)) {
                return
            }
            // The lambda matches an earlier detail screen showing the same topic, and if
            // PageManager reports a match no new screen is started. A null bean gives id 0, and
            // ids of 0 or less never match. For example, a bean with id 42 matches a previous
            // activity whose extra bean has id 42.
            if (PageManager.checkPreviousActivity(QATopicDetailActivity::class.java) { activity ->
                        val id = qaTopicListBean?.id ?: 0L
                        id > 0 && id == activity.intent?.getParcelableExtra<QATopicListBean>("bundle_qa_topic_data")?.id
                    }) {
                return
            }
            context.startActivity(
                    Intent(context, QATopicDetailActivity::class.java)
                            .apply {
                                putExtras(Bundle().apply {
                                    putParcelable("bundle_qa_topic_data", qaTopicListBean)

                                })
                            }
            )
        }

        /**
         * A numeric string becomes the id and any other string becomes the title. For example,
         * "123" sets id 123, while "12a" throws NumberFormatException and sets title "12a". The
         * bean is then passed through the same launch checks.
         */
        @JvmStatic
        fun startWithTitle(context: Context, qaTopicListBeanTitle: String) {
            val data = QATopicListBean()
            try {
                data.id = qaTopicListBeanTitle.toLong()
            } catch (e: NumberFormatException) {
                data.title = qaTopicListBeanTitle
            }

            startQATopicDetailActivity(context, data)
        }
    }

    override fun componentInject() {
        // This relies on the container fragment already existing, because the !! throws if
        // mContanierFragment is null.
        DaggerQATopicDetailConaterComponent.builder()//如找不到该类,请编译一下项目
                .setComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(QATopicDetailContaerPresenterModule(mContanierFragment!!))
                .build()
                .inject(this)
    }

    fun initView() {

    }

    override fun getFragment(): QATopicDetailContainerFragment = QATopicDetailContainerFragment.Companion.newInstance(intent.extras)


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
        // The fragment receives every result after the share handler has seen it.
        mContanierFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Notch adaptation runs only on API 28 (P) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }

}
