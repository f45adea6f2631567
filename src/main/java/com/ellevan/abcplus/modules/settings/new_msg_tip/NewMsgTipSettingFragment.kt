/*
 * Shows the notification settings screen and turns taps on switch images into setting changes. Two
 * switches, general push and content push, are kept only on the device: their state lives in
 * fields loaded from SharedPreferences and is saved back on each tap. Every other switch reads its
 * current value from the presenter's local NotifationConfigBean, asks the presenter to set the
 * flipped value, and swaps its image at once. updateNotifacationSettings draws the
 * presenter-backed switches from a bean and reveals the container once a bean arrives.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip

import android.view.View
import cn.jpush.android.api.JPushInterface
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.NotifationConfigBean
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.SharePreferenceUtils
import kotlinx.android.synthetic.main.fragment_new_msg_tip_setting.*
import java.util.concurrent.TimeUnit

class NewMsgTipSettingFragment : TSFragment<NewMsgTipSettingContract.Presenter>(),
    NewMsgTipSettingContract.View {

    /**
     * In-memory copy of the push switch; initSwitchButtons reloads it from preferences, and each
     * accepted tap flips it.
     */
    var pushMessageOpen = true

    /**
     * Same role for the content push switch, stored under contentPushMessageOpenKey.
     */
    var contentPushMessageOpen = true

    override fun getBodyLayoutId() = R.layout.fragment_new_msg_tip_setting

    /**
     * Asks the presenter to load settings before the switches are wired; the result comes back
     * through updateNotifacationSettings.
     */
    override fun initData() {
        mPresenter.getNotifacationSettings()
        initSwitchButtons()
    }

    override fun setCenterTitle(): String {
        return getString(R.string.new_msg_tip)
    }

    companion object {
        fun newInstance() = NewMsgTipSettingFragment()

        /**
         * Preference keys for the two device-only switches; a missing key reads as true, so both
         * start switched on.
         */
        const val pushMessageOpenKey = "sp_push_message_open"

        const val contentPushMessageOpenKey = "sp_content_push_message_open"
    }

    /**
     * Sets the starting image for the two device-only switches and subscribes click handlers for
     * every switch; the order and knowledge switches are wired only when the user holds the
     * matching permission.
     */
    private fun initSwitchButtons() {
        pushMessageOpen =
            SharePreferenceUtils.getBoolean(context, pushMessageOpenKey, true)
        val rightImg = if (pushMessageOpen) {
            R.mipmap.btn_open
        } else {
            R.mipmap.btn_close
        }
        sw_push_message.setRightImage(rightImg)
        // throttleFirst passes the first tap and drops any further taps for one second, so a quick
        // double tap toggles only once. Each accepted tap flips the field, passes the new state to
        // JPush, redraws the image, then saves the value.
        RxView.clicks(sw_push_message.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            pushMessageOpen = !pushMessageOpen
            JPushInterface.setSmartPushEnable(context, pushMessageOpen)
            val img = if (pushMessageOpen) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_push_message.setRightImage(img)
            SharePreferenceUtils.saveBoolean(
                context,
                pushMessageOpenKey,
                pushMessageOpen
            )
        }


        // The content push switch follows the same pattern, but it only updates the image and the
        // preference; no SDK call is made for it here.
        contentPushMessageOpen =
            SharePreferenceUtils.getBoolean(context, contentPushMessageOpenKey, true)
        val contentImg = if (contentPushMessageOpen) {
            R.mipmap.btn_open
        } else {
            R.mipmap.btn_close
        }
        sw_content_push_message.setRightImage(contentImg)
        RxView.clicks(sw_content_push_message.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            contentPushMessageOpen = !contentPushMessageOpen
            val img = if (contentPushMessageOpen) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_content_push_message.setRightImage(img)
            SharePreferenceUtils.saveBoolean(
                context,
                contentPushMessageOpenKey,
                contentPushMessageOpen
            )
        }

        // The current value comes from the presenter's local bean, not from the image, so the
        // toggle is relative to what the presenter holds. Example: isReward() is true, so the
        // handler sends reward = false and shows btn_close. The image changes before any reply
        // arrives.
        RxView.clicks(sw_reward_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
            val notifactionSettings = mPresenter.localNotifacationSettings()
            val reward = notifactionSettings.isReward()
            mPresenter.setNotifacations(reward = !reward)
            val rightImage = if (!reward) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_reward_tip.setRightImage(rightImage)
        }

        // The answer, adoption, comment, chat and voice handlers repeat this flip with their own
        // flag; only the getter and the named argument differ.
        RxView.clicks(sw_answer_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
            val notifactionSettings = mPresenter.localNotifacationSettings()
            val reward = notifactionSettings.isAnswer()
            mPresenter.setNotifacations(answer = !reward)
            val rightImage = if (!reward) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_answer_tip.setRightImage(rightImage)
        }

        RxView.clicks(sw_adoption_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
            val notifactionSettings = mPresenter.localNotifacationSettings()
            val reward = notifactionSettings.isAdoption()
            mPresenter.setNotifacations(adoption = !reward)
            val rightImage = if (!reward) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_adoption_tip.setRightImage(rightImage)
        }

        RxView.clicks(sw_comment_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
            val notifactionSettings = mPresenter.localNotifacationSettings()
            val reward = notifactionSettings.isComment()
            mPresenter.setNotifacations(comment = !reward)
            val rightImage = if (!reward) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_comment_tip.setRightImage(rightImage)
        }

        // The order switch is made visible and wired only when canSendGoods() returns true;
        // otherwise this method leaves it untouched.
        if (TSUerPerMissonUtil.getInstance().canSendGoods()) {
            sw_order_tip.visibility = View.VISIBLE
            RxView.clicks(sw_order_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
                val notifactionSettings = mPresenter.localNotifacationSettings()
                val reward = notifactionSettings.isMall_selling_commodity()
                mPresenter.setNotifacations(mall_selling_commodity = !reward)
                val rightImage = if (!reward) {
                    R.mipmap.btn_open
                } else {
                    R.mipmap.btn_close
                }
                sw_order_tip.setRightImage(rightImage)
            }
        }

        // The knowledge switch depends in the same way on canPublishKnowledge().
        if (TSUerPerMissonUtil.getInstance().canPublishKnowledge()) {

            sw_kownledge_order_tip.visibility = View.VISIBLE
            RxView.clicks(sw_kownledge_order_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
                val notifactionSettings = mPresenter.localNotifacationSettings()
                val reward = notifactionSettings.isSelling_knowledge()
                mPresenter.setNotifacations(selling_knowledge = !reward)
                val rightImage = if (!reward) {
                    R.mipmap.btn_open
                } else {
                    R.mipmap.btn_close
                }
                sw_kownledge_order_tip.setRightImage(rightImage)
            }
        }

        RxView.clicks(sw_chat_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
            val notifactionSettings = mPresenter.localNotifacationSettings()
            val reward = notifactionSettings.isChat()
            mPresenter.setNotifacations(chat = !reward)
            val rightImage = if (!reward) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_chat_tip.setRightImage(rightImage)
        }

        RxView.clicks(sw_voice_tip.getCombinedButtonImgRight()).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe {
            val notifactionSettings = mPresenter.localNotifacationSettings()
            val reward = notifactionSettings.isSound()
            mPresenter.setNotifacations(sound = !reward)
            val rightImage = if (!reward) {
                R.mipmap.btn_open
            } else {
                R.mipmap.btn_close
            }
            sw_voice_tip.setRightImage(rightImage)
        }
    }

    /**
     * Nothing happens on success, because each click handler has already swapped its image.
     */
    override fun SetNotifacationSettingsSuccess() {
    }

    /**
     * Draws each presenter-backed switch from the bean: a true flag shows btn_open and a false one
     * shows btn_close. A null bean returns at once, so ll_container is not revealed.
     */
    override fun updateNotifacationSettings(notifationConfigBean: NotifationConfigBean?) {
        if (notifationConfigBean == null) return
        // The container is revealed only once a non-null bean arrives, so the switches do not
        // appear before their values are known.
        ll_container.visibility = View.VISIBLE
        val reward = notifationConfigBean.isReward()
        val closeImage = R.mipmap.btn_close
        val rewardImageStatus = if (reward) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_reward_tip.setRightImage(rewardImageStatus)
        val comment = notifationConfigBean.isComment()
        val commentImageStatus = if (comment) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_comment_tip.setRightImage(commentImageStatus)
        val answer = notifationConfigBean.isAnswer()
        val answerImageStatus = if (answer) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_answer_tip.setRightImage(answerImageStatus)
        val adoption = notifationConfigBean.isAdoption()
        val adoptionImageStatus = if (adoption) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_adoption_tip.setRightImage(adoptionImageStatus)

        // The order and knowledge images are set even when those rows were not made visible in
        // initSwitchButtons.
        val order = notifationConfigBean.isMall_selling_commodity()
        val orderImageStatus = if (order) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_order_tip.setRightImage(orderImageStatus)

        val knowledge = notifationConfigBean.isSelling_knowledge()
        val knowledgeImageStatus = if (knowledge) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_kownledge_order_tip.setRightImage(knowledgeImageStatus)

        val chat = notifationConfigBean.isChat()
        val chatImageStatus = if (chat) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_chat_tip.setRightImage(chatImageStatus)

        val voice = notifationConfigBean.isSound()
        val voiceImageStatus = if (voice) {
            R.mipmap.btn_open
        } else {
            closeImage
        }
        sw_voice_tip.setRightImage(voiceImageStatus)
    }
}
