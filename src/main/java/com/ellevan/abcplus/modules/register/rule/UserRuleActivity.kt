/*
 * Opens an agreement screen for a given rule type. start stores the type in the intent,
 * getFragment reads it back into the fragment's arguments, and componentInject wires the fragment
 * in as the presenter's view.
 */
package com.ellevan.abcplus.modules.register.rule

import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

/**
 * 用户协议 / 隐私政策 / 会员协议。
 */
class UserRuleActivity : TSActivity<UserRulePresenter, UserRuleFragment>() {

    override fun componentInject() {
        DaggerUserRuleComponent.builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .userRulePresenterModule(UserRulePresenterModule(mContanierFragment))
            .build()
            .inject(this)
    }

    override fun getFragment(): UserRuleFragment = UserRuleFragment.newInstance(intent.getStringExtra(BUNDLE_RULE_TYPE))

    companion object {
        const val BUNDLE_RULE_TYPE = "bundle_rule_type"

        // JvmStatic lets Java callers reach this as a static method on UserRuleActivity.
        @JvmStatic
        fun start(context: Context, ruleType: String) {
            context.startActivity(Intent(context, UserRuleActivity::class.java).putExtra(BUNDLE_RULE_TYPE, ruleType))
        }
    }
}
