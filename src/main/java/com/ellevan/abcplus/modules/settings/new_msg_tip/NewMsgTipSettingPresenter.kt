/*
 * Loads and changes the user's notification settings for a settings view, with the last known copy
 * stored in shared preferences. On load, the stored copy is read first and the repository is then
 * asked for the server copy. A server copy that arrives replaces the stored copy and is shown; if
 * the request fails, the stored copy is shown instead when one exists. After a successful change,
 * only the non-null flags are merged into the held copy, which is then saved and shown again. All
 * three paths share the notifacationConfig field and the preference key in the companion object.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.NotifationConfigBean
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import com.evratix.common.utils.SharePreferenceUtils
import javax.inject.Inject
import rx.Observable
import rx.schedulers.Schedulers

class NewMsgTipSettingPresenter @Inject constructor(rootView: NewMsgTipSettingContract.View)
    : AppBasePresenter<NewMsgTipSettingContract.View?>(rootView), NewMsgTipSettingContract.Presenter {

    /**
     * Starts null and is filled from preferences, from the server, or by a default created in
     * localNotifacationSettings or after a successful change.
     */
    private var notifacationConfig: NotifationConfigBean? = null

    override fun getNotifacationSettings() {
        // Read before the request so that the failure callbacks have something to show. It stays
        // null if nothing was saved yet.
        notifacationConfig = SharePreferenceUtils.getObject(application.applicationContext, SP_NOTIFACATION_SETTINGS_KEY, NotifationConfigBean::class.java)
        addSubscribe(mBaseDynamicRepository.getNotifacationSettings().subscribe(object : BaseSubscribeForV2<NotifationConfigBean>(){

            override fun onSuccess(data: NotifationConfigBean) {
                notifacationConfig = data
                SharePreferenceUtils.saveObject(application.applicationContext, SP_NOTIFACATION_SETTINGS_KEY, data)
                // mRootView!! throws if the view is already null when the response arrives.
                mRootView!!.updateNotifacationSettings(notifacationConfig!!)
            }

            override fun onFailure(message: String, code: Int) {
                super.onFailure(message, code)
                mRootView!!.showMessage(message)
                // Runs only when a stored copy was found. Otherwise the view gets an error message
                // but no settings.
                notifacationConfig?.apply { mRootView!!.updateNotifacationSettings(this) }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mRootView!!.showSnackErrorMessage(application.getString(R.string.err_net_not_work))
                notifacationConfig?.apply { mRootView!!.updateNotifacationSettings(this) }
            }
        }))
    }

    /**
     * Creates a default config when none is held and keeps it, so a later successful
     * setNotifacations merges into that same object.
     */
    override fun localNotifacationSettings(): NotifationConfigBean {
        if (notifacationConfig == null){
            notifacationConfig = NotifationConfigBean()
        }
        return notifacationConfig!!
    }

    override fun setNotifacations(reward: Boolean?, comment: Boolean?, news: Boolean?, sound: Boolean?,
                                  mall_selling_commodity: Boolean?, selling_knowledge: Boolean?, answer: Boolean?, adoption: Boolean?) {

        // Every flag, null ones included, goes to the repository. Only the non-null flags are
        // applied locally on success.
        addSubscribe(mBaseDynamicRepository
                .setNotifacationSettings(reward,comment,news, sound,mall_selling_commodity,selling_knowledge,answer, adoption)
                .subscribe(object : BaseSubscribeForV2<Any?>(){
                    override fun onSuccess(data: Any?) {
                        // The field may still be null if neither a load nor
                        // localNotifacationSettings ran before this change.
                        if(notifacationConfig == null){
                            notifacationConfig = NotifationConfigBean()
                        }
                        reward?.apply { notifacationConfig!!.reward = this }
                        comment?.apply { notifacationConfig!!.comment = this }
                        answer?.apply { notifacationConfig!!.answer = this }
                        adoption?.apply { notifacationConfig!!.adoption = this }
                        mall_selling_commodity?.apply { notifacationConfig!!.mall_selling_commodity = this }
                        selling_knowledge?.apply { notifacationConfig!!.selling_knowledge = this }
                        // The news flag is stored in the chat field and also switches offline push
                        // in the chat SDK.
                        news?.apply {
                            notifacationConfig!!.chat = this
                            // observeOn moves the push-manager call to the io scheduler.
                            // HyphenateException is caught inside, and other errors reach the
                            // second lambda. This subscription is not passed to addSubscribe.
                            Observable.just(this).observeOn(Schedulers.io()).subscribe({
                                try {
                                    if (it) {
                                        //开启接收离线推送
                                        EMClient.getInstance().pushManager().enableOfflinePush()
                                    } else {
                                        //禁止接收离线消息推送
                                        EMClient.getInstance().pushManager().disableOfflinePush(0, 24)
                                    }
                                } catch (e: HyphenateException) {
                                    e.printStackTrace()
                                }
                            }, {
                                it.printStackTrace()
                            })
                        }
                        sound?.apply { notifacationConfig!!.sound = this }

                        // Saves the merged object under the same key that getNotifacationSettings
                        // reads, so the next load starts from these values.
                        SharePreferenceUtils.saveObject(application.applicationContext, SP_NOTIFACATION_SETTINGS_KEY, notifacationConfig)
                        mRootView!!.updateNotifacationSettings(notifacationConfig!!)
                    }

                    // On failure the held config and the view's settings are left unchanged.
                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        mRootView!!.showMessage(message)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mRootView!!.showSnackErrorMessage(application.getString(R.string.err_net_not_work))
                    }
                }))
    }


    companion object {
        /**
         * A single key shared by the read and by both writes.
         */
        const val SP_NOTIFACATION_SETTINGS_KEY = "sp_notifacation_settings"
    }
}
