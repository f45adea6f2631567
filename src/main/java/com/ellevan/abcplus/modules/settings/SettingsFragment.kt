/*
 * Settings screen body. Three rows open their own activities, and two rows hand work to the
 * presenter. initData asks the presenter for the cache size, and its answer arrives in
 * setCacheDirSize. Cleaning the cache ends with a fresh size coming back the same way.
 * loginOutSuccess replaces the whole task with the login screen.
 */
package com.ellevan.abcplus.modules.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.login.LoginActivity
import com.ellevan.abcplus.modules.password.changepassword.ChangePasswordActivity
import com.ellevan.abcplus.modules.settings.bind.AccountBindActivity
import com.ellevan.abcplus.modules.settings.new_msg_tip.NewMsgTipSettingActivity
import com.evratix.baseproject.base.TSFragment

/**
 * 设置页：账号绑定、修改密码、新消息提醒、清除缓存、退出登录。
 */
class SettingsFragment : TSFragment<SettingsContract.Presenter>(), SettingsContract.View {

    private lateinit var mTvCacheSize: TextView

    override fun getBodyLayoutId(): Int = R.layout.fragment_settings

    override fun setCenterTitle(): String = getString(R.string.start_settings)

    override fun initView(rootView: View) {
        // mTvCacheSize is lateinit, so a size report must not arrive before initView has run.
        mTvCacheSize = rootView.findViewById<TextView>(R.id.tv_cache_size)!!
        rootView.findViewById<View>(R.id.tv_account_bind)!!.setOnClickListener { open(AccountBindActivity::class.java) }
        rootView.findViewById<View>(R.id.tv_change_password)!!.setOnClickListener { open(ChangePasswordActivity::class.java) }
        rootView.findViewById<View>(R.id.tv_new_msg_tip)!!.setOnClickListener { open(NewMsgTipSettingActivity::class.java) }
        // No size is set here. The presenter measures again after cleaning and reports through
        // setCacheDirSize.
        rootView.findViewById<View>(R.id.ll_clean_cache)!!.setOnClickListener { mPresenter.cleanCache() }
        rootView.findViewById<View>(R.id.tv_login_out)!!.setOnClickListener { mPresenter.loginOut() }
    }

    override fun initData() {
        mPresenter.getDirCacheSize()
    }

    private fun open(cls: Class<*>) = startActivity(Intent(mActivity, cls))

    override fun setCacheDirSize(size: String) {
        mTvCacheSize.text = size
    }

    override fun loginOutSuccess() {
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to a
        // signed-in screen. finish also closes this one.
        startActivity(Intent(mActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        mActivity.finish()
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }
}
