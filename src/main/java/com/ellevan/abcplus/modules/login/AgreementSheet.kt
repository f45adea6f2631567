/*
 * Builds the consent sheet shown before login can proceed: a title, a guidance line, the agreement
 * text block, a primary agree button and a disagree link. Agreeing closes the sheet and then runs
 * onAgree, while disagreeing only closes it.
 */
package com.ellevan.abcplus.modules.login

import android.app.Activity
import android.view.Gravity
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign

/**
 * 同意协议弹窗：大标题 + 协议文案 + 「同意并继续」；"不同意"链接关闭弹窗。
 */
class AgreementSheet(
    activity: Activity,
    design: ShareDesign,
    onAgree: () -> Unit
) : LoginSheet(activity, design) {

    init {
        // 大标题
        add(
            design.createText(
                "请先同意协议", 19f,
                design.textPrimaryColor, 700, gravity = Gravity.CENTER
            ),
            topDp = 18f
        )

        // 引导文案
        add(
            design.createText(
                "为了保护你的个人信息，请阅读并同意", 14.5f,
                design.textSecondaryColor, gravity = Gravity.CENTER
            ),
            topDp = 10f
        )

        // 协议文案块
        add(buildAgreementText(activity, design, "", 14.5f, true), topDp = 2f)

        // 同意按钮
        val agreeButton = LoginButton(
            activity, design,
            title = "同意并继续",
            color = design.textPrimaryColor,
            textColor = inverseInkColor(design)
        )
        // hide() runs before onAgree, so the callback works after the sheet has been dismissed.
        agreeButton.setOnAction {
            hide()
            onAgree()
        }
        add(agreeButton, topDp = 20f, height = design.toPxInt(52))

        // 不同意链接
        val disagreeView = design.createText(
            "不同意", 15f, design.textSecondaryColor,
            600, gravity = Gravity.CENTER
        )
        // Dismisses the sheet without any callback, so the caller receives no notice of a refusal.
        disagreeView.setOnClickListener { hide() }
        design.attachPressFeedback(disagreeView)
        add(disagreeView, topDp = 6f, height = design.toPxInt(44))
    }
}
