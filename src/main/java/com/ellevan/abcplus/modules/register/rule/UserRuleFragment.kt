/*
 * Shows one agreement: the rule type kept in the arguments picks the title and is sent to the
 * presenter, and the reply is rendered as HTML.
 */
package com.ellevan.abcplus.modules.register.rule

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.ProtrolBean
import com.evratix.baseproject.base.TSFragment

/**
 * 显示协议正文；取不到时显示加载失败。
 */
class UserRuleFragment : TSFragment<UserRuleContract.Presenter>(), UserRuleContract.View {

    private lateinit var mTvContent: TextView

    override fun getBodyLayoutId(): Int = R.layout.fragment_user_rule

    /**
     * A null or unrecognised type, including user_agreement itself, falls to the user agreement
     * title.
     */
    override fun setCenterTitle(): String = getString(
        when (arguments?.getString(UserRuleActivity.BUNDLE_RULE_TYPE)) {
            "privacy_agreement" -> R.string.start_privacy_agreement
            "vip_protrol" -> R.string.start_vip_protrol
            else -> R.string.start_user_agreement
        }
    )

    override fun initView(rootView: View) {
        // The double-bang throws at once if the layout lacks tv_content.
        mTvContent = rootView.findViewById<TextView>(R.id.tv_content)!!
    }

    override fun initData() {
        mPresenter.getUserProtrol(arguments?.getString(UserRuleActivity.BUNDLE_RULE_TYPE))
    }

    override fun onProtrolGetSuccess(data: ProtrolBean?) {
        val content = data?.content
        // Null data, null content and empty content all show the load-failed text.
        mTvContent.text = if (content.isNullOrEmpty()) getString(R.string.start_load_failed)
        else Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    }

    companion object {
        fun newInstance(ruleType: String?): UserRuleFragment = UserRuleFragment().apply {
            // Arguments survive fragment recreation, so the type is still there whenever the title
            // and data are read.
            arguments = Bundle().apply { putString(UserRuleActivity.BUNDLE_RULE_TYPE, ruleType) }
        }
    }
}
