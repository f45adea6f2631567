/*
 * Shows one knowledge item around a KownledgeDetailContainerFragment that is built from the launch
 * extras. componentInject wires the presenter through Dagger, with that fragment as its view.
 * Activity results go to the share helper and then to the fragment. On Android 9 or later the
 * window is fitted to notch screens. start is the entry point: it returns early for tourists or
 * when PageManager.checkPreviousActivity reports a match, and otherwise launches with the bean
 * under bundle_data_kownledge.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.modules.personal_center.PageManager
import com.ellevan.abcplus.utils.TSTouristUtils
import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

class KownledgeDetailActivity : TSActivity<KownledgeDetailContanerPresenter, KownledgeDetailContainerFragment>() {



    override fun componentInject() {
        // mContanierFragment is cast to the contract View and handed to the module, so it must
        // already be set when injection runs or the cast throws.
        DaggerKownledgeDetailConaterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(KownledgeDetailContaerPresenterModule(mContanierFragment as KownledgeDetailContanerContract.View))
                .build()
                .inject(this)
    }

    fun onEmptyAction(){

    }

    override fun getFragment(): KownledgeDetailContainerFragment {
        // Hands over the activity extras, including the "bundle_data_kownledge" bean put there by
        // start.
        return KownledgeDetailContainerFragment.newInstance(intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share helper sees each result before the fragment, and both get every request code,
        // so each must filter its own.
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 9 及以上交给 LiuhaiScreenTools 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }

    companion object {


        /**
         * @param context
         * @param kownledgeBean 要打开的知识
         */
        fun start(context: Context, kownledgeBean:KownledgeBean) {
            //  权限判断，游客状态不允许查看资讯
            if (TSTouristUtils.handleActivityTourist(true)) {
                return
            }
            // The block matches an earlier KownledgeDetailActivity whose intent holds a bean with
            // this same id. A null id becomes 0, and 0 <= 0 gives false, so null or non-positive
            // ids never match. A true result ends start without launching.
            if (PageManager.checkPreviousActivity(targetClazz = KownledgeDetailActivity::class.java, block = {
                        if ((kownledgeBean.id ?: 0) <= 0) {
                            false
                        } else {
                            kownledgeBean.id?.let { id ->
                                id == it.intent?.getParcelableExtra<KownledgeBean>("bundle_data_kownledge")?.id
                            } ?: false
                        }

                    })) return
            val intent = Intent(context, KownledgeDetailActivity::class.java)
            val bundle = Bundle()
            // Same key the check block reads back, and getFragment passes it on through
            // intent.extras.
            bundle.putParcelable("bundle_data_kownledge", kownledgeBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
