/*
 * Loads the text of an agreement chosen by rule type and passes it to the view through
 * onProtrolGetSuccess. The user and privacy agreements arrive from getProtrolByType as a
 * ProtrolBean. The VIP agreement arrives as a string, which is wrapped into a new bean. On
 * exception or failure the base handling runs first and the view then receives null, so one
 * callback covers both success and error. Each request is registered with addSubscribe.
 */
package com.ellevan.abcplus.modules.register.rule

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.ProtrolBean
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class UserRulePresenter @Inject constructor(rootView: UserRuleContract.View?) : AppBasePresenter<UserRuleContract.View>(rootView), UserRuleContract.Presenter {

    /**
     * Any other value, null included, matches no branch, so no request starts and the view is
     * never called back.
     */
    override fun getUserProtrol(mRuleType: String?) {
        when (mRuleType) {
            "user_agreement" -> loadUserProtrol("user_agreement")
            "privacy_agreement" -> loadUserProtrol("privacy_agreement")
            "vip_protrol" -> loadVipProtrol()
        }
    }

    fun loadUserProtrol(mRuleType: String) {
        addSubscribe(mBaseDynamicRepository.getProtrolByType(mRuleType).subscribe(object : BaseSubscribeForV2<ProtrolBean>() {
            override fun onSuccess(data: ProtrolBean) {
                rootView!!.onProtrolGetSuccess(data)
            }

            override fun onException(throwable: Throwable) {
                super.onException(throwable)
                rootView!!.onProtrolGetSuccess(null)
            }

            override fun onFailure(message: String, code: Int) {
                super.onFailure(message, code)
                rootView!!.onProtrolGetSuccess(null)
            }
        }))
    }

    fun loadVipProtrol() {
        addSubscribe(mBaseDynamicRepository.vipProtrol.subscribe(object : BaseSubscribeForV2<String>() {
            override fun onSuccess(data: String?) {
                // the VIP agreement arrives as plain content, wrap it in a bean
                val bean = ProtrolBean()
                // Only content is set; the bean's other fields keep their defaults.
                bean.content = data
                rootView!!.onProtrolGetSuccess(bean)
            }

            override fun onException(throwable: Throwable) {
                super.onException(throwable)
                rootView!!.onProtrolGetSuccess(null)
            }

            override fun onFailure(message: String, code: Int) {
                super.onFailure(message, code)
                rootView!!.onProtrolGetSuccess(null)
            }
        }))
    }


}
